/*
 * A request with public, mutable fields: the caller fills apiName, version, method and parameters
 * after construction, then passes it to CGHttpRequestProtocol.asyncRequest.
 */
package com.alibaba.cloudgame.service.model;

import java.util.HashMap;
import java.util.Map;

/**
 * An API request of a bizId, sent through CGHttpRequestProtocol.
 */
public class CGHttpRequest {
    public String bizId;
    public String apiName;
    public String version;
    public String method;
    /**
     * Starts as an empty map, so callers can put values straight away.
     */
    public Map<String, Object> parameters = new HashMap<>();
    public boolean needSendErrorEvent;
    public String chainType;

    public CGHttpRequest(String bizId) {
        this.bizId = bizId;
    }
}
