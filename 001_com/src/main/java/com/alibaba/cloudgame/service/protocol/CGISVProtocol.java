package com.alibaba.cloudgame.service.protocol;

/**
 * Per-bizId settings of the game's own (ISV) side.
 */
public interface CGISVProtocol {
    void setMouseSensitivity(float sensitivity);
}
