package com.calbetra.agileplugin.entity;

/**
 * The outcome of one install: the step reached, the exception that stopped it and the time each step took.
 */
public class PluginInstallInfo {
    public InstallStep step = InstallStep.CHECK_UPDATE;
    public Throwable exception;
    public final StringBuilder timeDetail = new StringBuilder();

    public int getErrorCode() {
        return exception == null ? 0 : step.errorCode;
    }

    public Throwable getException() {
        return exception;
    }

    /** The step the install reached (the failing one on failure). */
    public InstallStep getCurrentStep() {
        return step;
    }

    /** Milliseconds per finished step, e.g. "CHECK_UPDATE=12;DOWNLOAD=30;". */
    public String getTimeDetail() {
        return timeDetail.toString();
    }
}
