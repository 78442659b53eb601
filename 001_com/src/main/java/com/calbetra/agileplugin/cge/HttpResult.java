package com.calbetra.agileplugin.cge;

/**
 * An http answer: its body and length.
 */
public class HttpResult {
    public final String body;
    public final int length;

    public HttpResult(String body, int length) {
        this.body = body;
        this.length = length;
    }
}
