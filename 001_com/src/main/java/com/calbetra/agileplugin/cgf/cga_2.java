package com.calbetra.agileplugin.cgf;

import java.io.File;

public class cga_2 {
    /** Free bytes on the volume that holds path. */
    public static long cgaf(String path) {
        return new File(path).getUsableSpace();
    }
}
