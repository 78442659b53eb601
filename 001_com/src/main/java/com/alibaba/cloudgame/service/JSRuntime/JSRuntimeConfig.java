package com.alibaba.cloudgame.service.JSRuntime;

/**
 * Debug switches handed to the QuickJS runtime.
 */
public class JSRuntimeConfig {
    public boolean jsRuntimeDebugType;
    public boolean readWlm;
    public boolean dumpLeaks;
}
