package com.alibaba.cloudgame.plugin.httpclient;

public class HttpCallbacks {
    /**
     * Hears a request's end on an http worker thread: the answer (HttpResponse, or the File of a download) or the
     * http status (-1 when no answer came) and message.
     */
    public abstract static class ObjectCallback {
        public abstract void onResponse(Object result);

        public abstract void onFailure(int code, String errorMessage);
    }

    /**
     * Hears the answer's body as a String.
     */
    public abstract static class StringCallback extends ObjectCallback {
    }
}
