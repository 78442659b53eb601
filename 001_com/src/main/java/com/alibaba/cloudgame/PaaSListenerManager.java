/*
 * Fans out game events to the listeners registered for one bizId. addListener, removeListener and
 * onListener all post their work to the main looper, so the list is touched only on the main
 * thread and changes in the order the calls were made. The add and remove methods return true as
 * soon as the work is posted, before the list changes; they return false only for a null listener.
 * Adding the same listener twice keeps a single entry, and clearData does nothing.
 */
package com.alibaba.cloudgame;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.protocol.CGPaaSListener;
import com.alibaba.cloudgame.service.protocol.CGPaaSListenerProtocol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PaaSListenerManager implements CGPaaSListenerProtocol {
    /**
     * The list is assigned again in the constructor; after that, only the runnables posted to the
     * main looper change it.
     */
    private List<CGPaaSListener>    listeners = new ArrayList<CGPaaSListener>();// 新添加的CGPaaSListener均存入此集合
    private final String mBizId;

    public PaaSListenerManager(String bizId) {
        mBizId = bizId;
        listeners = new ArrayList<CGPaaSListener>();
    }

    /**
     * 注册监听
     */
    @Override
    public boolean addListener(final CGPaaSListener cgPaaSListener) {
        LogUtil.e("CGPaaSListenerManager", " addListener mCGPaaSListeners is size :" + listeners + ", mBizId:" + mBizId);
        LogUtil.e("CGPaaSListenerManager", " addListener cgPaaSListener  :" + cgPaaSListener);
        if (listeners == null || cgPaaSListener == null) {
            return false;
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e("CGPaaSListenerManager", " mCGPaaSListeners.contains(cgPaaSListener) :" + listeners.contains(cgPaaSListener));
                    if (!listeners.contains(cgPaaSListener)) {
                        listeners.add(cgPaaSListener);
                    }
                    LogUtil.e("CGPaaSListenerManager", " mCGPaaSListeners.contains(cgPaaSListener) :" + listeners.contains(cgPaaSListener));
                    LogUtil.e("CGPaaSListenerManager", " mCGPaaSListeners.size :" + listeners.size());
                }
            });
            return true;
        }
    }

    @Override
    public void clearData() {}

    /**
     * 发送监听回调
     */
    @Override
    public void onListener(final String handlerId, final String methodLevel, final String type, final String code, final Object msg) {
        LogUtil.e("CGPaaSListenerManager", " mBizId:" + mBizId);
        // The list is read only on the main looper, after the adds and removes posted before this
        // event, so an event sent right after addListener reaches that listener.
        if (listeners == null) {
            LogUtil.e("CGPaaSListenerManager", " onListener mCGPaaSListeners is null :" + code + " msg:" + msg + " mBizId:" + mBizId);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e("CGPaaSListenerManager", " onListener Handler code :" + code + " msg:" + msg);
                    Iterator<CGPaaSListener> iterator = listeners.iterator();
                    while (iterator.hasNext()) {
                        CGPaaSListener cgPaaSListener = iterator.next();
                        cgPaaSListener.onGameEvent(handlerId, type, code, msg, methodLevel);
                    }
                }
            });
        }
    }

    @Override
    public boolean removeListener(final CGPaaSListener cgPaaSListener) {
        LogUtil.e("CGPaaSListenerManager", " removeListener mCGPaaSListeners is size :" + listeners + ", mBizId:" + mBizId);
        LogUtil.e("CGPaaSListenerManager", " removeListener cgPaaSListener  :" + cgPaaSListener);
        if (listeners == null || cgPaaSListener == null) {
            return false;
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listeners.contains(cgPaaSListener)) {
                        listeners.remove(cgPaaSListener);
                    }
                }
            });
            return true;
        }
    }
}
