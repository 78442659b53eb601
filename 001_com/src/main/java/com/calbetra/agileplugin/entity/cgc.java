package com.calbetra.agileplugin.entity;

/**
 * One plugin update: Eb is 0 for a first install and 1 when an installed version is replaced, Gb and Hb the from and
 * to version names, errorCode and R the failure.
 */
public class cgc {
    public int Eb;
    public String Gb;
    public String Hb;
    public int errorCode;
    public Throwable R;
}
