/*
 * Keeps one ACGProtocolManager per business id, each with its own registry of protocol
 * implementations keyed by the full class name of the interface they serve. Callers get an
 * instance from getInstance, which creates it on first use, and then register, look up or
 * unregister implementations on it. A lookup for a class that was never registered returns null.
 * Both maps are concurrent, and instance creation is serialized by locking the static map.
 */
package com.alibaba.cloudgame.service;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.event.CGGameEventUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 代理协议管理器。
 * 主要用于处理同一个进程，调用本对象的业务 id 保持唯一。否则可能出现覆盖的情况。
 * 内部需要保证线程安全。
 */
public class ACGProtocolManager {

    private ACGProtocolManager() {

    }

    private static final String TAG = "ACGProtocolManager";
    /**
     * 单例对象。但是区分业务板块的
     */
    private static final Map<String, ACGProtocolManager> S_INSTANCE_MAP_WITH_BIZ_ID = new ConcurrentHashMap<>(5);

    /**
     * 协议 虚对象。
     * 使用线程安全的 map 来维护。
     */
    private final Map<String, Object> mProtocolMap = new ConcurrentHashMap<>(12);

    /**
     * Returns the live key view of the instance map, not a snapshot, so ids added later appear in
     * it; iteration follows ConcurrentHashMap hash order, not creation order.
     */
    public static Set<String> getAllBizIds() {
        return S_INSTANCE_MAP_WITH_BIZ_ID.keySet();
    }

    public static ACGProtocolManager getInstance(String bizId) {
        LogUtil.e(TAG, " getInstance bizId= " + bizId);
        // An empty bizId is only reported, under the first bizId; it still gets its own instance.
        // With no bizId yet, or an empty first one, the report would look up an empty bizId
        // again, so it is skipped. A null bizId then makes the ConcurrentHashMap lookup below
        // throw NullPointerException.
        if (TextUtils.isEmpty(bizId) && !TextUtils.isEmpty(ZennoRioService.getFirstBizId())) {
            Map<String, Object> extInfoMap = new HashMap<>(2);
            extInfoMap.put("stackTraceString", Log.getStackTraceString(new Throwable()));
            CGGameEventUtil.reportMonitorEvent(
                "10",
                "shedule",
                "bizIdError",
                "bizIdEmpty",
                extInfoMap,
                null,
                "bizId 为空",
                null,
                ZennoRioService.getFirstBizId());
        }
        ACGProtocolManager result;
        // Double-checked creation: the unlocked containsKey is a fast path, and the second get
        // under the lock stops two threads that both missed from each storing a different instance
        // for the same bizId.
        if (S_INSTANCE_MAP_WITH_BIZ_ID.containsKey(bizId) == false) {
            synchronized (S_INSTANCE_MAP_WITH_BIZ_ID) {
                result = S_INSTANCE_MAP_WITH_BIZ_ID.get(bizId);
                if (result == null) {
                    result = new ACGProtocolManager();
                    S_INSTANCE_MAP_WITH_BIZ_ID.put(bizId, result);
                    LogUtil.e(TAG, " getInstance create bizId= " + bizId);
                }
            }
        } else {
            result = S_INSTANCE_MAP_WITH_BIZ_ID.get(bizId);
        }
        return result;
    }

    /**
     * 获取协议实现。
     * 需要保证线程安全。
     */
    public <T> T getProtocol(Class<T> clazz) {
        if (clazz != null) {
            String key = clazz.getName();
            synchronized (mProtocolMap) {
                // The stored object is cast to T without a check, so if another type was
                // registered under this class name, the ClassCastException appears at the caller's
                // assignment, not here.
                if (mProtocolMap.containsKey(key) == true) {
                    return  (T) mProtocolMap.get(key);
                }
            }
        }
        return null;
    }

    /**
     * 注册协议
     * 需要保证线程安全。
     */
    public <T> boolean registerProtocol(Class<T> clazz, Object implObj) {
        if (clazz != null) {
            String key = clazz.getName();
            synchronized (mProtocolMap) {
                // A second registration for the same class replaces the first, and true is
                // returned whenever clazz is non-null; a null implObj makes the ConcurrentHashMap
                // throw NullPointerException.
                mProtocolMap.put(key, implObj);
                return true;
            }
        }
        return false;
    }

    /**
     * 反注册
     * 需要保证线程安全。
     */
    public <T> void unRegisterProtocol(Class<T> clazz) {
        if (clazz != null) {
            String key = clazz.getName();
            synchronized (mProtocolMap) {
                // Removing an absent key would also do nothing, so this guard only skips the call.
                if (mProtocolMap.size() > 0 && mProtocolMap.containsKey(key) == true) {
                    mProtocolMap.remove(key);
                }
            }
        }
    }
}
