package com.alibaba.cloudgame.service.model;

/**
 * A keyboard event that the host builds itself; the SDK stamps its time.
 */
public class CGKeyboardEventObj {
    public long eventTimestamp;
}
