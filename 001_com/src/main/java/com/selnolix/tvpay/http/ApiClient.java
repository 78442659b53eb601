/*
 * Blocking HTTP helper built on one shared OkHttp client with fixed timeouts and a logging
 * interceptor. get and post append a relative path to the base URL set beforehand and return an
 * ApiResult with the status code and body text, or the exception message if the call fails.
 * getStream takes a full URL and returns the Response itself. Calls run on the caller's thread,
 * which on Android must not be the main thread.
 */
package com.selnolix.tvpay.http;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selnolix.tvpay.utils.Logger;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

class ApiClient {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built client.
     */
    private static volatile ApiClient instance;
    private String baseUrl;
    private OkHttpClient client;
    public static final MediaType FORM_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    static class ApiResult<T> {

        public ApiResult() {

        }

        /**
         * Stays -1 when no response arrived, which isSuccess treats as failure.
         */
        int code = -1;

        public void setCode(int code) {
            this.code = code;
        }

        T data = null;

        public T getData() {
            return data;
        }

        public void setData(T t) {
            this.data = t;
        }

        String message = null;

        public String getMessage() {
            return message;
        }

        public void setMessage(String msg) {
            this.message = msg;
        }

        /**
         * Success means an HTTP 2xx status; 404 or the -1 marker give false.
         */
        public boolean isSuccess() {
            return code >= 200 && code < 300;
        }
    }

    private ApiClient(Context context) {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new LoggingInterceptor("pay-net", true))
                .build();

    }

    /**
     * Created once; the context passed on later calls has no effect.
     */
    static ApiClient getInstance(Context context) {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient(context);
                }
            }
        }
        return instance;
    }

    void setBaseUrl(@NonNull String baseUrl) {
        this.baseUrl = baseUrl;
    }

    ApiResult get(@NonNull String path) {
        checkBaseUrl();
        // baseUrl and path are joined as is, so exactly one of them must supply the separating
        // slash.
        Request request = new Request.Builder().url(baseUrl + path).build();
        Call call = client.newCall(request);
        ApiResult data = new ApiResult();
        try {
            Response resp = call.execute();
            data.setCode(resp.code());
            // The body is read fully into a string; a network or I/O failure lands in message
            // instead, with code still -1 unless the status was already set.
            data.setData(resp.body().string());
        } catch (Exception e) {
            data.setMessage(e.getMessage());
            e.printStackTrace();
        }
        return data;
    }

    ApiResult post(@NonNull String path, @NonNull Map<String, String> params) {
        checkBaseUrl();
        FormBody.Builder builder = new FormBody.Builder(Util.UTF_8);
        Iterator<String> i = params.keySet().iterator();
        StringBuilder p = new StringBuilder();
        String k;
        while (i.hasNext()) {
            k = i.next();
            builder.addEncoded(k, params.get(k));
            Logger.debug(" " + k + "===" + params.get(k));
            // The body text is built as key=value pairs joined by '&', with values exactly as
            // given, so any URL encoding must already be applied; pair order follows the map's
            // iteration.
            p.append(k).append("=").append(params.get(k)).append("&");
        }
        // Drop the trailing '&'
        if (p.length() > 0) {
            p.deleteCharAt(p.length() - 1);
        }
        builder.build();
        RequestBody body = RequestBody.create(FORM_MEDIA_TYPE, p.toString());
        Request request = new Request.Builder().url(baseUrl + path).post(body).build();
        Call call = client.newCall(request);
        ApiResult data = new ApiResult();
        try {
            Response resp = call.execute();
            data.setCode(resp.code());
            data.setData(resp.body().string());
        } catch (Exception e) {
            data.setMessage(e.getMessage());
            e.printStackTrace();
        }
        return data;
    }

    ApiResult getStream(String url) {
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        ApiResult data = new ApiResult();
        try {
            Response resp = call.execute();
            data.setCode(resp.code());
            // The Response is returned unread, so the caller owns its body stream.
            data.setData(resp);
        } catch (Exception e) {
            data.setMessage(e.getMessage());
            e.printStackTrace();
        }
        return data;
    }

    void cancelAll() {
        // Cancels queued and running calls of this client, so a blocking get or post in progress
        // ends with its failure message set.
        client.dispatcher().cancelAll();
    }

    /**
     * get and post call this first, so they throw IllegalArgumentException until setBaseUrl has
     * been given a non-empty value.
     */
    private void checkBaseUrl() {
        if (TextUtils.isEmpty(baseUrl)) {
            throw new IllegalArgumentException("must set base url first!");
        }
    }

}
