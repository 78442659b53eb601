/*
 * A loaded body with its UTF-8 byte length; its constructor is package-private, so only this
 * package creates it.
 */
package com.alibaba.cloudgame.plugin.httpclient;

public class HttpResponse {
    public final String body;
    public final long contentLength;

    HttpResponse(String body, long contentLength) {
        this.body = body;
        this.contentLength = contentLength;
    }
}
