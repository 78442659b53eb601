package com.alibaba.cloudgame.service.protocol;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Per-bizId keyboard and mouse input to the game.
 */
public interface CGKeyboardMouseServerProtocol {
    boolean isMousePid(MotionEvent event);

    void dispatchKeyEventKeyboard(KeyEvent event);

    void dispatchGenericMotionEventMouse(MotionEvent event);

    void defaultTouchEventMouse(MotionEvent motionEvent);
}
