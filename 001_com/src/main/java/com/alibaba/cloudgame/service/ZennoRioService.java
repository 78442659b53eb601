/*
 * Static facade over two service registries: per-business-id services, delegated to
 * ACGProtocolManager instances, and one process-wide map held by the private S_INSTANCE singleton.
 * Both registries key entries by the service class's full name, so each class has at most one
 * implementation per registry. A class registered in one registry is not visible through the
 * other.
 */
package com.alibaba.cloudgame.service;

import android.util.Log;

import java.util.HashMap;
import java.util.Set;

public class ZennoRioService {

    public static Set<String> getAllBizIds() {
        return ACGProtocolManager.getAllBizIds();
    }

    /**
     * Takes whatever id the instance map's iterator yields first, which follows hash order rather
     * than the order ids were created; with no ids yet it returns the empty string.
     */
    public static String getFirstBizId() {
        Set<String> allBizIds = ACGProtocolManager.getAllBizIds();
        if (allBizIds != null && allBizIds.isEmpty() == false) {
            return allBizIds.iterator().next();
        }
        return "";
    }

    /**
     * A plain HashMap, so every access below locks on it; unlike the per-bizId maps it accepts
     * null values, which getService then hands back as null.
     */
    private final HashMap<String, Object> mServices = new HashMap<>(12);
    private static final ZennoRioService S_INSTANCE = new ZennoRioService();

    /**
     * Looking up a service for an unseen bizId still creates and keeps an empty ACGProtocolManager
     * for that id.
     */
    public static <T> T getMultipInstanceService(String bizId, Class<T> clazz) {
        return ACGProtocolManager.getInstance(bizId).getProtocol(clazz);
    }


    public static <T> T getService(Class<T> clazz) {
        if (clazz != null) {
            String key = clazz.getName();
            synchronized (S_INSTANCE.mServices) {
                if (S_INSTANCE.mServices.containsKey(key) == true) {
                    Log.e("MultipleInstance", " getService=" + S_INSTANCE.mServices.get(key));
                    return (T) S_INSTANCE.mServices.get(key);
                }
            }
        }
        return null;
    }

    public static boolean registerMultipInstanceService(String bizId, Class clazz, Object implObj) {
        ACGProtocolManager.getInstance(bizId).registerProtocol(clazz, implObj);
        // Always true: a null clazz is ignored inside registerProtocol and that result is not
        // passed on.
        return true;
    }

    public static <T> boolean registerService(Class<T> clazz, Object implObj) {
        if (clazz != null) {
            Log.e("MultipleInstance", " registerService :" + implObj);
            String key = clazz.getName();
            synchronized (S_INSTANCE.mServices) {
                S_INSTANCE.mServices.put(key, implObj);
            }
            return true;
        }
        return  false;
    }

    public static void unRegisterMultipInstanceService(String bizId, Class clazz) {
        ACGProtocolManager.getInstance(bizId).unRegisterProtocol(clazz);
    }

    public static <T> void unRegisterService(Class<T> clazz) {
        if (clazz != null) {
            String key = clazz.getName();
            synchronized (S_INSTANCE.mServices) {
                if (S_INSTANCE.mServices.size() > 0 && S_INSTANCE.mServices.containsKey(key) == true) {
                    Log.e("MultipleInstance", " unRegisterService=" + clazz);
                    S_INSTANCE.mServices.remove(key);
                }
            }
        }
    }
}
