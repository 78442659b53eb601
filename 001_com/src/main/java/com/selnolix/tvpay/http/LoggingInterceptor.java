/*
 * Logs OkHttp requests and responses through Logger when enabled, and passes each call on
 * unchanged except for replacing a response body it has read. intercept logs the request, lets the
 * chain proceed, then logs the response. Once the response body has been read for logging, a new
 * body with the same text is built so later readers still get the content. Any exception while
 * logging is printed, and the original request or response is used.
 */
package com.selnolix.tvpay.http;

import android.text.TextUtils;
import android.util.Log;

import com.selnolix.tvpay.utils.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

class LoggingInterceptor implements Interceptor {
    private boolean logEnabled;
    private String tag;

    LoggingInterceptor(String tag, boolean enabled) {
        // A null tag becomes OkHttp.
        if (tag == null) {
            tag = "OkHttp";
        }
        this.logEnabled = enabled;
        this.tag = tag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        logRequest(request);
        Response response = chain.proceed(request);
        return logResponse(response);
    }

    private Response logResponse(Response response) {
        try {
            // The copy shares its body with the original, so reading it below also uses up the
            // original's stream; that is why a rebuilt response is returned.
            Response copy = response.newBuilder().build();
            final StringBuilder message = new StringBuilder();
            if (logEnabled) {
                ResponseBody responseBody = copy.body();
                if (responseBody == null) {
                    return response;
                }
                MediaType contentType = responseBody.contentType();
                // A body is logged only when its type is known and is either printable or comes
                // with a status other than 200; non-200 responses are read as text whatever their
                // type.
                if (contentType != null && (isPrintableType(contentType) || copy.code() != HttpURLConnection.HTTP_OK)) {
                    message.append("url : " + copy.request().url() + "\n");
                    message.append("code : " + copy.code() + "\n");
                    message.append("protocol : " + copy.protocol() + "\n");
                    if (!TextUtils.isEmpty(copy.message()))
                        message.append("message : " + copy.message() + "\n");
                    message.append("responseBody's contentType : " + contentType.toString() + "\n");
                    String responseBodyStr = responseBody.string();
                    message.append("responseBody's content : " + responseBodyStr + "\n");
                    // The body is rebuilt from the string already read; without this the caller
                    // would get a body that has already been read to the end.
                    responseBody = ResponseBody.create(contentType, responseBodyStr);
                    try {
                        Logger.info(tag, message.toString());
                    } catch (Exception e) {
                        // If Logger throws, the same text goes to android.util.Log instead.
                        Log.i(tag, message.toString());
                    }
                    // The rebuilt body is attached to the original response, not to the copy.
                    return response.newBuilder().body(responseBody).build();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    private void logRequest(Request request) {
        try {
            if (logEnabled) {
                String url = request.url().toString();
                Headers headers = request.headers();

                // A request whose URL contains .jpg or .png anywhere, query included, is not
                // logged.
                if (url.contains(".jpg") || url.contains(".png")) {
                    return;
                }
                final StringBuilder message = new StringBuilder();
                message.append("method : " + request.method() + "\n");
                message.append("url : " + url + "\n");
                if (headers != null && headers.size() > 0) {
                    message.append("headers : " + headers.toString() + "\n");
                }
                RequestBody requestBody = request.body();
                if (requestBody != null) {
                    MediaType mediaType = requestBody.contentType();
                    if (mediaType != null) {
                        message.append("requestBody's contentType : " + mediaType.toString() + "\n");
                        if (isPrintableType(mediaType)) {
                            message.append("requestBody's content : " + readRequestBody(request) + "\n");
                        } else {
                            message.append("requestBody's content :  maybe [file part] , too large too print , ignored!" + "\n");
                        }
                    }
                }
                Logger.info(tag, message.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isPrintableType(MediaType mediaType) {
        // && binds tighter than ||, so this reads as: type text, or a listed subtype. text/plain
        // and application/json count as printable, image/png does not. The single | runs every
        // equals call.
        return mediaType.type() != null && mediaType.type().equals("text") || mediaType.subtype() != null
                && (mediaType.subtype().equals("json")
                | mediaType.subtype().equals("x-www-form-urlencoded")
                | mediaType.subtype().equals("xml")
                | mediaType.subtype().equals("html")
                | mediaType.subtype().equals("webviewhtml"));
    }

    /**
     * Writes the body into an okio Buffer and decodes it as UTF-8; on IOException the fixed
     * placeholder text is returned.
     */
    private String readRequestBody(Request request) {
        String params = "something error when show requestBody.";
        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            params = buffer.readUtf8();
        } catch (final IOException e) {
        }
        return params;
    }
}
