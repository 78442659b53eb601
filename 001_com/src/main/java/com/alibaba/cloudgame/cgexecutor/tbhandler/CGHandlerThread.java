/*
 * A named HandlerThread with nothing changed; start it before asking for its looper.
 */
package com.alibaba.cloudgame.cgexecutor.tbhandler;

import android.os.HandlerThread;

/**
 * The SDK's looper thread.
 */
public class CGHandlerThread extends HandlerThread {

    public CGHandlerThread(String name) {
        super(name);
    }
}
