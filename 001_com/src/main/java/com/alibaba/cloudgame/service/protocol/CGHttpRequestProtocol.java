/*
 * Sends a CGHttpRequest for its bizId and hands the CGHttpResponse to the CGHttpCallBack instead
 * of returning it.
 */
package com.alibaba.cloudgame.service.protocol;

import com.alibaba.cloudgame.service.model.CGHttpCallBack;
import com.alibaba.cloudgame.service.model.CGHttpRequest;

/**
 * Per-bizId signed API requests.
 */
public interface CGHttpRequestProtocol {
    void asyncRequest(CGHttpRequest request, CGHttpCallBack callBack);
}
