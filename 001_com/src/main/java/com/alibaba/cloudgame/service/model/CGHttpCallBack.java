/*
 * Hands the answer to one asynchronous API request back as a CGHttpResponse.
 */
package com.alibaba.cloudgame.service.model;

/**
 * Answer of CGHttpRequestProtocol.asyncRequest.
 */
public interface CGHttpCallBack {
    void callBack(CGHttpResponse result);
}
