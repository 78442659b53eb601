package com.alibaba.cloudgame.service.model;

/**
 * A mouse event that the host builds itself; the SDK stamps its time.
 */
public class CGMouseEventObj {
    public long eventTimestamp;
}
