// Stand-in for the remote game-core plugin's CGKeyboardMouseServerProtocol (the plugin can't be
// had): it tells mouse events by their input source, keeps the pressed keys and the pointer
// position (relative moves scaled by the bizId's ISV mouse sensitivity), and counts every event on
// the bizId's game core stand-in.
package com.alibaba.cloudgame.plugins;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alibaba.cloudgame.service.ZennoRioService;
import com.alibaba.cloudgame.service.protocol.CGGameCoreProtocol;
import com.alibaba.cloudgame.service.protocol.CGISVProtocol;
import com.alibaba.cloudgame.service.protocol.CGKeyboardMouseServerProtocol;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class KeyboardMouseServerStandIn implements CGKeyboardMouseServerProtocol {
    private final String mBizId;
    final Set<Integer> mPressedKeys = ConcurrentHashMap.newKeySet();
    float mPointerX;
    float mPointerY;
    long mLastCustomEventTime;

    public KeyboardMouseServerStandIn(String bizId) {
        mBizId = bizId;
    }

    private void count(String kind) {
        CGGameCoreProtocol core = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
        if (core instanceof GameCoreStandIn) {
            ((GameCoreStandIn) core).countInput(kind);
        }
    }

    @Override
    public boolean isMousePid(MotionEvent event) {
        return event != null && event.isFromSource(InputDevice.SOURCE_MOUSE);
    }

    @Override
    public void dispatchKeyEventKeyboard(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            mPressedKeys.add(event.getKeyCode());
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            mPressedKeys.remove(event.getKeyCode());
        }
        count("keyboard");
    }

    @Override
    public void dispatchGenericMotionEventMouse(MotionEvent event) {
        float dx = event.getAxisValue(MotionEvent.AXIS_RELATIVE_X);
        float dy = event.getAxisValue(MotionEvent.AXIS_RELATIVE_Y);
        if (dx != 0 || dy != 0) {
            CGISVProtocol isv = ZennoRioService.getMultipInstanceService(mBizId, CGISVProtocol.class);
            float sensitivity = isv instanceof IsvStandIn ? ((IsvStandIn) isv).mMouseSensitivity : 1.0F;
            mPointerX += dx * sensitivity;
            mPointerY += dy * sensitivity;
        } else {
            mPointerX = event.getX();
            mPointerY = event.getY();
        }
        count("mouse");
    }

    @Override
    public void defaultTouchEventMouse(MotionEvent event) {
        mPointerX = event.getX();
        mPointerY = event.getY();
        count("mouse");
    }

    /**
     * A custom keyboard or mouse event handed on by the game core.
     */
    void onCustomEvent(long eventTimestamp) {
        mLastCustomEventTime = eventTimestamp;
    }
}
