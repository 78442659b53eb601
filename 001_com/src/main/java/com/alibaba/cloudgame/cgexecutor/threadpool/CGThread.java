/*
 * A plain Thread built from a runnable and a name, or with a group and stack size too; a stackSize
 * of 0 leaves the size to the platform.
 */
package com.alibaba.cloudgame.cgexecutor.threadpool;

/**
 * The SDK's worker thread.
 */
public class CGThread extends Thread {

    public CGThread(Runnable runnable, String name) {
        super(runnable, name);
    }

    public CGThread(ThreadGroup group, Runnable runnable, String name, long stackSize) {
        super(group, runnable, name, stackSize);
    }
}
