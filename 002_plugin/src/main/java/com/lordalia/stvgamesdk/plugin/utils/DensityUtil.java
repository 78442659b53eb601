/*
 * Reads the full size in pixels of the default display through WindowManager.getRealMetrics, which
 * unlike getMetrics includes areas such as the system bars. Width and height each query the
 * display anew.
 */
package com.lordalia.stvgamesdk.plugin.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DensityUtil {

    /**
     * 屏幕真实宽度(像素),包含系统装饰区域
     */
    public static int getRealScreenWidthOfPx(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    /**
     * 屏幕真实高度(像素),包含系统装饰区域
     */
    public static int getRealScreenHeightOfPx(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        // A new DisplayMetrics is made on each call and filled by getRealMetrics, so no state is
        // shared between calls.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
