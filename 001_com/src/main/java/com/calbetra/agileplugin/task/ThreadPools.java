/*
 * Provides two fixed-size executors and routes each runnable to one of them by an integer
 * priority. Both pools are built once in the static initializer with the same thread factory, so
 * their threads share one name prefix and one counter.
 */
package com.calbetra.agileplugin.task;

import com.alibaba.cloudgame.cgexecutor.threadpool.CGThread;
import com.alibaba.cloudgame.cgexecutor.threadpool.CGThreadPoolExecutor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {
    private final static ThreadPoolExecutor defaultPool;
    private final static ThreadPoolExecutor priorityPool;

    static {
        // Pool size is the processor count raised to at least 4, minus 2: 8 cores give 6 threads,
        // 2 cores give 2.
        int cpuCount = Runtime.getRuntime().availableProcessors();
        if(cpuCount < 4)
            cpuCount = 4;
        cpuCount -= 2;
        NamedThreadFactory threadFactory = new NamedThreadFactory("agileplugin");
        // Core and maximum sizes are equal and the queue is unbounded, so extra work waits in the
        // queue instead of adding threads.
        defaultPool = new CGThreadPoolExecutor(cpuCount
                ,cpuCount
                , 8
                , TimeUnit.SECONDS
                , new LinkedBlockingQueue<Runnable>()
                , threadFactory);

        priorityPool = new CGThreadPoolExecutor(cpuCount, cpuCount, 8, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()
                , threadFactory);

        // Idle threads, core ones included, end after 8 seconds and are created again when work
        // arrives.
        defaultPool.allowCoreThreadTimeOut(true);
        priorityPool.allowCoreThreadTimeOut(true);
    }

    //priority 为 101 时提交到独立线程池，其它提交到默认线程池
    public static void execute(Runnable runnable,int priority){
        if(101 == priority){
            priorityPool.submit(runnable);
        }else {
            defaultPool.submit(runnable);
        }
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private static final AtomicInteger
                poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger
                threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        NamedThreadFactory(String poolName) {
            group = Thread.currentThread().getThreadGroup();
            // Names look like agileplugin-1-thread-3; poolNumber counts factories, threadNumber
            // counts the threads made by this factory.
            namePrefix = poolName + "-" +
                    poolNumber.getAndIncrement() +
                    "-thread-";
        }

        public Thread newThread(Runnable r) {
            Thread t = new CGThread(group, r,
                    namePrefix + threadNumber.getAndIncrement(),
                    0);
            // Threads are forced to non-daemon and normal priority, whatever they start with.
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }


}
