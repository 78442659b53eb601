package com.alibaba.cloudgame.service.utils;

import com.alibaba.cloudgame.cgexecutor.threadpool.CGThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work of the SDK: synExecute runs tasks one after another on a single worker,
 * asynExecute runs them side by side on a pool.
 */
public class DetectExecutor {
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor(r -> new CGThread(r, "cg-detect-serial"));
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> new CGThread(r, "cg-detect-pool"));

    public static void synExecute(Runnable runnable) {
        SERIAL.execute(runnable);
    }

    public static void asynExecute(Runnable runnable) {
        POOL.execute(runnable);
    }
}
