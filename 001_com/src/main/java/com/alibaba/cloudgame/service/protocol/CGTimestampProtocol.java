package com.alibaba.cloudgame.service.protocol;

/**
 * The time of day corrected against the server.
 */
public interface CGTimestampProtocol {
    long getTimestampWithZone();
}
