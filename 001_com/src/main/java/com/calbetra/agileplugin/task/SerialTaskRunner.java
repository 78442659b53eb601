/*
 * Runs tasks one at a time per string key on a background pool, while tasks under different keys
 * may run side by side. enqueue appends a wrapped task to that key's list in the shared static map
 * and schedules the drain runnable. Each drain run claims the first head that has not started,
 * runs it outside the lock, removes it and schedules another drain. Every read or change of the
 * map and its lists happens under the map's lock. postToMain is separate and only hands a runnable
 * to the main thread.
 */
package com.calbetra.agileplugin.task;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SerialTaskRunner {

    /**
     * A list stays in the map after it empties; the drain loop skips empty lists.
     */
    private final static HashMap<String, List<QueuedTask>> queues = new HashMap<>();
    private final static Handler mHandler;

    static {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static void enqueue(String queueKey, Runnable task) {
        synchronized (queues) {
            List<QueuedTask> queue = queues.get(queueKey);
            if (queue == null) {
                queue = new LinkedList<>();
            }
            QueuedTask queuedTask = new QueuedTask(task);
            queue.add(queuedTask);
            queues.put(queueKey, queue);
        }
        // One drain is scheduled per enqueue; drains with nothing left to claim just return.
        ThreadPools.execute(drainTask, 101);
    }

    public static void postToMain(Runnable task) {
        mHandler.post(task);
    }

    /**
     * Claims at most one task per run, and sets started under the lock before running it, so a
     * key's head can never start twice.
     */
    private final static Runnable drainTask = new Runnable() {

        @Override
        public void run() {
            String queueToDrain = null;
            QueuedTask taskToDrain = null;

            synchronized (queues) {
                // HashMap iteration order decides which key is served first, so there is no
                // fairness rule across keys.
                Iterator<Map.Entry<String, List<QueuedTask>>> entryIt = queues.entrySet().iterator();

                via_each_queue:
                while (entryIt.hasNext()) {
                    Map.Entry<String, List<QueuedTask>> entry = entryIt.next();
                    List<QueuedTask> queue = entry.getValue();

                    if (queue.size() > 0) {
                        QueuedTask taskInQueue = queue.get(0);
                        if (taskInQueue.started) {
                            continue via_each_queue;
                        }

                        queueToDrain = entry.getKey();
                        taskToDrain = taskInQueue;
                        taskInQueue.started = true;
                        break via_each_queue;
                    }
                }

                if (taskToDrain == null) {
                    // Every queue is empty or its head task is already running.
                    return;
                }
            }

            // The lock is released while the task runs, so other keys and enqueue calls are not
            // blocked; a throwing task is only printed, so its queue still advances.
            try {
                taskToDrain.task.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            synchronized (queues) {
                List<QueuedTask> queue = queues.get(queueToDrain);
                if (queue != null) {
                    // Index 0 is still the finished task, because a head whose started flag is set
                    // is removed only here, after it has run.
                    queue.remove(0);
                }
                // The new drain picks up this key's next task or any other waiting head.
                ThreadPools.execute(drainTask, 101);
            }
        }
    };

    static class QueuedTask {

        Runnable task;
        boolean started;

        QueuedTask(Runnable task) {
            this.task = task;
        }
    }
}
