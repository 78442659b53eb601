package com.alibaba.cloudgame.service.model;

/**
 * Answer of an API request: the return code, the headers and the data, both as JSON text.
 */
public class CGHttpResponse {
    public String retCode;
    public String headerStr;
    public String dataJson;
}
