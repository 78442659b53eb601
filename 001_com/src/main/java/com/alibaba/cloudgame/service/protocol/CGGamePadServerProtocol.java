/*
 * Forwards Android key and motion events from a gamepad to the game, each tagged with a player
 * index and a hid string.
 */
package com.alibaba.cloudgame.service.protocol;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Per-bizId gamepad input to the game.
 */
public interface CGGamePadServerProtocol {
    void dispatchKeyEventGP(KeyEvent event, int playerIndex, String hid);

    void dispatchGenericMotionEventGP(MotionEvent event, int playerIndex, String hid);
}
