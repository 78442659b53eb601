// Stand-in for the remote game-core plugin's CGGamePadServerProtocol (the plugin can't be had): it
// keeps each player's pressed buttons and stick axes, as the gamepad server would before sending
// them over the stream, and counts every event on the bizId's game core stand-in.
package com.alibaba.cloudgame.plugins;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alibaba.cloudgame.service.ZennoRioService;
import com.alibaba.cloudgame.service.protocol.CGGameCoreProtocol;
import com.alibaba.cloudgame.service.protocol.CGGamePadServerProtocol;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class GamePadServerStandIn implements CGGamePadServerProtocol {
    private static final int[] AXES = {MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z,
            MotionEvent.AXIS_RZ, MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_RTRIGGER,
            MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y};

    private final String mBizId;
    final Map<Integer, Set<Integer>> mPressedButtons = new ConcurrentHashMap<>();
    final Map<Integer, float[]> mAxes = new ConcurrentHashMap<>();
    long mLastCustomEventTime;

    public GamePadServerStandIn(String bizId) {
        mBizId = bizId;
    }

    private void count() {
        CGGameCoreProtocol core = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
        if (core instanceof GameCoreStandIn) {
            ((GameCoreStandIn) core).countInput("gamepad");
        }
    }

    @Override
    public void dispatchKeyEventGP(KeyEvent event, int playerIndex, String hid) {
        Set<Integer> pressed = mPressedButtons.computeIfAbsent(playerIndex, index -> ConcurrentHashMap.newKeySet());
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            pressed.add(event.getKeyCode());
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            pressed.remove(event.getKeyCode());
        }
        count();
    }

    @Override
    public void dispatchGenericMotionEventGP(MotionEvent event, int playerIndex, String hid) {
        float[] values = new float[AXES.length];
        for (int i = 0; i < AXES.length; i++) {
            values[i] = event.getAxisValue(AXES[i]);
        }
        mAxes.put(playerIndex, values);
        count();
    }

    /**
     * A custom gamepad event handed on by the game core.
     */
    void onCustomEvent(long eventTimestamp) {
        mLastCustomEventTime = eventTimestamp;
    }

    /**
     * Releases every button and centres the sticks of one player.
     */
    void reset(int playerIndex) {
        mPressedButtons.remove(playerIndex);
        mAxes.remove(playerIndex);
    }
}
