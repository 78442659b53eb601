/*
 * Passes every setting to ThreadPoolExecutor unchanged, so the default abort policy holds: a task
 * submitted while the queue is full and maximumPoolSize threads are busy throws
 * RejectedExecutionException.
 */
package com.alibaba.cloudgame.cgexecutor.threadpool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's thread pool.
 */
public class CGThreadPoolExecutor extends ThreadPoolExecutor {

    public CGThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }
}
