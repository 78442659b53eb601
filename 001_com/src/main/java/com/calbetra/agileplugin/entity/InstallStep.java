package com.calbetra.agileplugin.entity;

/**
 * The steps of one install; the step that fails gives the install's error code.
 */
public enum InstallStep {
    CHECK_UPDATE(2001),
    DOWNLOAD(2002),
    VERIFY(2003),
    LOAD(2004),
    DONE(0);

    public final int errorCode;

    InstallStep(int errorCode) {
        this.errorCode = errorCode;
    }
}
