/*
 * Sends GET and POST requests and file downloads through one shared OkHttp client and reports the
 * end of each to an ObjectCallback: the body as a String for a StringCallback, an HttpResponse
 * otherwise, or the target File for a download. A malformed url fails at once on the caller's
 * thread; every other result arrives on an OkHttp worker thread. withIp swaps a url's host for a
 * resolved address.
 */
package com.alibaba.cloudgame.plugin.httpclient;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The plugin loader's http requests, answered on okhttp's worker threads.
 */
public class HttpLoader {
    /**
     * One client for all calls shares its connection pool and dispatcher; a connect gives up after
     * 10 seconds, and a read that stalls for 30 seconds fails.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /** GET url; the callback hears the body as a String. */
    public static void load(String url, HttpCallbacks.StringCallback callback) {
        load(url, "GET", null, null, callback);
    }

    public static void load(String url, String method, Map<String, String> params, HttpCallbacks.ObjectCallback callback) {
        load(url, method, params, null, callback);
    }

    /**
     * params go into the query of a GET and into the form body of a POST; headers may be null.
     */
    public static void load(String url, String method, Map<String, String> params, Map<String, String> headers,
                            final HttpCallbacks.ObjectCallback callback) {
        Request.Builder builder = new Request.Builder();
        try {
            // HttpUrl.get throws IllegalArgumentException for a malformed url; it is caught below
            // and reported as -1 before any request is queued.
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // Only "POST", in any letter case, puts the params in a form body; any other
                    // method string adds them to the query, and the builder keeps its GET.
                    if ("POST".equalsIgnoreCase(method)) {
                        form.add(param.getKey(), param.getValue());
                    } else {
                        urlBuilder.addQueryParameter(param.getKey(), param.getValue());
                    }
                }
            }
            builder.url(urlBuilder.build());
            if ("POST".equalsIgnoreCase(method)) {
                builder.post(form.build());
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
        } catch (IllegalArgumentException e) {
            callback.onFailure(-1, e.getMessage());
            return;
        }
        CLIENT.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors, timeouts and cancellations land here with code -1.
                callback.onFailure(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx answer reports its status and reason phrase; its body is never
                        // read.
                        callback.onFailure(response.code(), response.message());
                        return;
                    }
                    String body = response.body().string();
                    if (callback instanceof HttpCallbacks.StringCallback) {
                        callback.onResponse(body);
                    } else {
                        // contentLength is the UTF-8 byte count of the decoded body, not the
                        // Content-Length header: a body "héllo" gives 6.
                        callback.onResponse(new HttpResponse(body, body.getBytes(StandardCharsets.UTF_8).length));
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * GET url into target (through a .tmp file beside it); the callback hears target.
     */
    public static void download(String url, final File target, final HttpCallbacks.ObjectCallback callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            callback.onFailure(-1, e.getMessage());
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The copy goes to the target name plus ".tmp", e.g. core-2.apk.tmp, so the target
                // name only ever holds a complete file.
                File tmp = new File(target.getPath() + ".tmp");
                try {
                    if (!response.isSuccessful()) {
                        callback.onFailure(response.code(), response.message());
                        return;
                    }
                    target.getParentFile().mkdirs();
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buffer = new byte[8192];
                        for (int read; (read = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, read);
                        }
                    }
                    // The rename happens only after the whole body is written; when the copy or
                    // rename fails, the .tmp file stays behind.
                    if (!tmp.renameTo(target)) {
                        throw new IOException("cannot move " + tmp + " to " + target);
                    }
                    callback.onResponse(target);
                } catch (IOException e) {
                    callback.onFailure(-1, e.getMessage());
                } finally {
                    response.close();
                }
            }
        });
    }

    /** url with its host replaced by ip; url itself when ip is empty. */
    public static String withIp(String url, String ip) {
        // A null or empty ip means there is no resolved address, so the url is used as given.
        if (TextUtils.isEmpty(ip)) {
            return url;
        }
        try {
            URL original = new URL(url);
            // Protocol, port, path and query are kept and only the host changes; a url with no
            // port keeps -1 and so its default port, and a #fragment is dropped.
            return new URL(original.getProtocol(), ip, original.getPort(), original.getFile()).toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A url that java.net.URL cannot parse is returned unchanged, so the request goes to
            // the original host.
            return url;
        }
    }
}
