package com.alibaba.cloudgame.plugin.network;

/**
 * A request that failed: the http status (or -1 when no answer came) and the message.
 */
public class ErrorResponseException extends Exception {
    public ErrorResponseException(int code, String message) {
        super(code + " " + message);
    }
}
