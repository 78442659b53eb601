/*
 * Offers asynchronous GET, POST and file download on top of an ApiClient, reporting each outcome
 * to a two-method callback. Every call is split into fetch, which does the blocking work through
 * the ApiClient, and deliver, which hands the result to the callback; AsyncExecutor runs the two.
 * One instance is kept per process, holding the application context. release cancels outstanding
 * requests and drops that instance, so the next getInstance builds a new one.
 */
package com.selnolix.tvpay.http;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.selnolix.tvpay.utils.AsyncExecutor;
import com.selnolix.tvpay.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Map;

import okhttp3.Response;

public class KKHttpClient {
    public interface Callback<S, E> {
        void onSuccess(S result);

        void onError(E error);
    }

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile KKHttpClient sInstance;
    private Context context;
    private ApiClient requestManager;
    private AsyncExecutor executor;

    private KKHttpClient(@NonNull Context context) {
        this.context = context;
        this.requestManager = ApiClient.getInstance(context);
        this.executor = new AsyncExecutor();
    }

    public static KKHttpClient getInstance(@NonNull Context context) {
        if (sInstance == null) {
            synchronized (KKHttpClient.class) {
                if (sInstance == null) {
                    // The application context is kept rather than the caller's, so the singleton
                    // does not hold on to an activity.
                    sInstance = new KKHttpClient(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Changes the shared ApiClient, so later requests through this instance use the new base URL.
     */
    public void setBaseUrl(@NonNull String baseUrl) {
        requestManager.setBaseUrl(baseUrl);
    }

    public void get(@NonNull final String url, final Callback<String, String> callback) {
        executor.execute(new AsyncExecutor.AsyncTask<ApiClient.ApiResult<String>>() {
            @Override
            protected ApiClient.ApiResult<String> fetch() {
                return requestManager.get(url);
            }

            @Override
            protected void deliver(ApiClient.ApiResult<String> apiResult) {
                // With a null callback the request still runs, but no one is told the result.
                if (callback != null) {
                    if (apiResult.isSuccess()) {
                        callback.onSuccess(apiResult.getData());
                    } else {
                        callback.onError(apiResult.getMessage());
                    }
                }
            }
        });
    }

    public void post(@NonNull final String url, @NonNull final Map<String, String> params, final Callback<String, String> callback) {
        executor.execute(new AsyncExecutor.AsyncTask<ApiClient.ApiResult<String>>() {
            @Override
            protected ApiClient.ApiResult<String> fetch() {
                return requestManager.post(url, params);
            }

            @Override
            protected void deliver(ApiClient.ApiResult<String> apiResult) {
                if (callback != null) {
                    if (apiResult.isSuccess()) {
                        callback.onSuccess(apiResult.getData());
                    } else {
                        callback.onError(apiResult.getMessage());
                    }
                }
            }
        });
    }

    public void download(final String url, final String fileDir, final String fileName, final Callback<File, String> callback) {
        this.executor.execute(new AsyncExecutor.AsyncTask<Bundle>() {
            @Override
            protected Bundle fetch() {
                ApiClient.ApiResult<Response> streamResult = requestManager.getStream(url);
                // Download results travel in a Bundle: key file on success, key error with a
                // message otherwise.
                Bundle resultBundle = new Bundle();
                if (streamResult != null && streamResult.getData() != null) {
                    Response response = streamResult.getData();
                    if (response.isSuccessful()) {
                        InputStream is = null;
                        byte[] buf = new byte[2048];
                        int len = 0;
                        FileOutputStream fos = null;
                        try {
                            is = response.body().byteStream();
                            final long total = response.body().contentLength();
                            long sum = 0;
                            File file = new File(fileDir, fileName);
                            // Any existing file at the target path is deleted before writing.
                            if (file.exists()) {
                                file.delete();
                            }
                            fos = new FileOutputStream(file);
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                                sum += len;
                                // The percentage is only logged: 1024 bytes of 4096 give 25.
                                int progress = (int) (sum * 1.0f / total * 100);
                                Logger.verbose("download", "download file progress=" + progress);
                            }
                            fos.flush();
                            // file is set only after the whole stream has been written and
                            // flushed.
                            resultBundle.putSerializable("file", file);
                        } catch (Exception e) {
                            resultBundle.putString("error", e.getMessage());
                        } finally {
                            try {
                                if (is != null)
                                    is.close();
                                if (fos != null)
                                    fos.close();
                            } catch (IOException e) {
                                // A close failure adds an error but leaves any file entry in
                                // place, and deliver checks file first, so that case still reports
                                // success.
                                resultBundle.putString("error", e.getMessage());
                            }
                        }
                    } else {
                        // For an unsuccessful HTTP status, the response body text becomes the
                        // error message.
                        try {
                            resultBundle.putString("error", response.body().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                            resultBundle.putString("error", e.getMessage());
                        }
                    }
                } else if (streamResult != null && callback != null) {
                    resultBundle.putString("error", streamResult.getMessage());
                }
                // When streamResult is null, or the callback is null, nothing is added; deliver
                // then reports onError(null) or does nothing.
                return resultBundle;
            }

            @Override
            protected void deliver(Bundle result) {
                if (callback != null) {
                    Serializable serializable;
                    // file wins over error when both are present.
                    if ((serializable = result.getSerializable("file")) != null) {
                        callback.onSuccess((File) serializable);
                    } else {
                        callback.onError(result.getString("error"));
                    }
                }
            }
        });
    }

    public void release() {
        requestManager.cancelAll();
        // Code already holding the old instance keeps it; only later getInstance calls get a new
        // one.
        sInstance = null;
    }

}
