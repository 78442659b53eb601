package com.calbetra.agileplugin.cgf;

import java.io.File;

public class StorageUtils {
    /** Free bytes on the volume that holds path. */
    public static long getUsableSpace(String path) {
        return new File(path).getUsableSpace();
    }
}
