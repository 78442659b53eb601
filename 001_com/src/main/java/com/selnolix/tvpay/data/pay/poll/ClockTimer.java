/*
 * Provides a background looper thread for periodic tasks plus a pause gate tied to one activity's
 * lifecycle. Tasks posted to getHandler() call waitIfReleasing() first. When the watched activity
 * stops, scheduleRelease() raises the released flag so those tasks block. A main-thread timer
 * lifts the flag after releaseDelay, and so does the activity resuming. Destroying the activity
 * clears pending work, quits the looper, wakes any waiter and unregisters the listener.
 */
package com.selnolix.tvpay.data.pay.poll;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.selnolix.tvpay.utils.Logger;

import java.lang.ref.WeakReference;

/**
 * 定时轮询器
 */
public class ClockTimer {
    //消息处理器
    private Handler handler;
    //闲置释放任务在主线程执行，等待中的时钟线程无法执行它
    private final Handler releaseHandler = new Handler(Looper.getMainLooper());
    private Looper looper;

    //私有化Activit引用
    private WeakReference<Activity> activityRef;

    //是否闲置标识
    private volatile boolean released;

    /**
     * 构造函数
     */
    public ClockTimer(Activity activity) {
        // Only a weak reference is held, so the timer does not keep the activity alive; the
        // listener is registered on the Application and sees every activity, so each callback
        // compares against this reference to ignore the others.
        activityRef = new WeakReference<Activity>(activity);
        initThread();
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activityRef == null || activity != activityRef.get()) return;
                releaseClock();//唤醒清除任务
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (activityRef == null || activity != activityRef.get()) return;
                scheduleRelease();//Activity stop 后就开启释放时钟。
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activityRef == null || activity != activityRef.get()) return;
                handler.removeCallbacksAndMessages(null);
                releaseHandler.removeCallbacks(releaseTask);
                // Quitting before waking means that once the woken task returns nothing else runs
                // on the clock thread, and later posts to handler are dropped.
                getLooper().quit();
                releaseClock();//唤醒等待中的时钟线程，使其结束
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        });

    }


    //默认闲置100s 后自动释放时钟
    Long releaseDelay = 100000L; // 应用切换到后台后的闲置时间

    //2个小时
    Long maxDuration = 2 * 60 * 60 * 1000L;


    /**
     * 初始化Thread
     */
    public void initThread() {
        // Called from the constructor; HandlerThread.getLooper() blocks until the thread's looper
        // exists, so handler is ready when the constructor returns.
        HandlerThread thread = new HandlerThread("KK-Clock");
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.start();
        looper = thread.getLooper();
        handler = new Handler(looper);
    }


    /**
     * 返回handler实例
     */
    public Handler getHandler() {
        return handler;
    }


    /**
     * 安排清楚闹钟
     */
    public void scheduleRelease() {
        Logger.debug("setClock");
        // The flag is set before the timer is posted, so any task reaching waitIfReleasing from
        // now on blocks; removing the old callback restarts the full delay, e.g. stopping twice 60
        // s apart keeps tasks paused until 160 s after the first stop.
        released = true;
        releaseHandler.removeCallbacks(releaseTask);
        releaseHandler.postDelayed(releaseTask, releaseDelay);
    }

    /**
     * 唤醒时钟
     */
    public void releaseClock() {
        Logger.debug("releaseClock");
        // Does not cancel a pending releaseTask, which later just repeats the same wake-up.
        released = false;
        synchronized (this) {
            notifyAll();
        }
    }


    // 闲置时间到后自动唤醒等待的线程
    Runnable releaseTask = new Runnable() {
        @Override
        public void run() {
            Log.i("Clock", "mRelease auto release  clock");
            released = false;
            synchronized (ClockTimer.this) {
                try {
                    ClockTimer.this.notifyAll();
                } catch (Throwable e) {
                    e.printStackTrace();
                    Logger.debug(e.getMessage());
                }
            }
        }
    };


    public void waitIfReleasing() {
        // 检查与等待在同一把锁内，唤醒不会落在两者之间
        synchronized (this) {
            if (released) {
                waitForRelease();
            }
        }
    }

    public void waitForRelease() {
        synchronized (this) {
            try {
                // A single wait with no re-check of released: any notifyAll on this object resumes
                // the caller, and an interrupt is printed and also resumes it.
                this.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public Looper getLooper() {
        return looper;
    }
}
