package com.alibaba.cloudgame.service.model.gamepad;

/**
 * One on-screen control layout that the game offers.
 */
public class CGControlConfig {
    public int controllerId;
}
