package com.calbetra.agileplugin.entity;

/**
 * The outcome of one install: the step reached, the exception that stopped it and the time each step took.
 */
public class cga_2 {
    public cgb step = cgb.CHECK_UPDATE;
    public Throwable exception;
    public final StringBuilder timeDetail = new StringBuilder();

    public int getErrorCode() {
        return exception == null ? 0 : step.errorCode;
    }

    public Throwable getException() {
        return exception;
    }

    /** The step the install reached (the failing one on failure). */
    public cgb cgq() {
        return step;
    }

    /** Milliseconds per finished step, e.g. "CHECK_UPDATE=12;DOWNLOAD=30;". */
    public String cgr() {
        return timeDetail.toString();
    }
}
