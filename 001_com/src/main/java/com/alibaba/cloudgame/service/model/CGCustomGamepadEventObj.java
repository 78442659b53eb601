package com.alibaba.cloudgame.service.model;

/**
 * A gamepad event that the host builds itself; the SDK stamps source and time.
 */
public class CGCustomGamepadEventObj {
    public String source;
    public long eventTimestamp;
}
