/*
 * Runs AsyncTask work off the main thread: execute submits fetch to a cached thread pool, then
 * posts deliver with fetch's result to the main looper, so deliver may touch views.
 */
package com.selnolix.tvpay.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each task's fetch on a worker thread and hands its result to deliver on the main thread.
 */
public class AsyncExecutor {
    private final ExecutorService workers = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract static class AsyncTask<T> {
        protected abstract T fetch();

        protected abstract void deliver(T result);
    }

    public <T> void execute(final AsyncTask<T> task) {
        workers.execute(new Runnable() {
            @Override
            public void run() {
                // If fetch throws, nothing is posted and deliver is never called.
                final T result = task.fetch();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.deliver(result);
                    }
                });
            }
        });
    }
}
