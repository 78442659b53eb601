package com.alibaba.cloudgame.utils;

import java.io.File;

/**
 * File helpers of the SDK.
 */
public class LogUtils {

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.exists() && file.delete();
    }
}
