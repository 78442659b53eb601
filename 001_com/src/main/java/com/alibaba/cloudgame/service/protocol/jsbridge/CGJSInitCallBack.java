/*
 * Receives the bizId and a result string when a JS core init answers.
 */
package com.alibaba.cloudgame.service.protocol.jsbridge;

/**
 * Answer of CGJSCoreProtocol.init.
 */
public interface CGJSInitCallBack {
    void callBack(String bizId, String param);
}
