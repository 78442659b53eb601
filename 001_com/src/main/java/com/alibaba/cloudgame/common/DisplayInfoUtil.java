package com.alibaba.cloudgame.common;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * Display facts of the game's activity.
 */
public class DisplayInfoUtil {

    /**
     * The notch areas of the activity's window, as flattened rects joined by ";" (e.g.
     * "440 0 640 80"), or "" when the window has no notch or is not attached yet.
     */
    public static String getNotchBounds(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return "";
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets != null ? insets.getDisplayCutout() : null;
        if (cutout == null) {
            return "";
        }
        StringBuilder bounds = new StringBuilder();
        for (Rect rect : cutout.getBoundingRects()) {
            if (bounds.length() > 0) {
                bounds.append(';');
            }
            bounds.append(rect.flattenToString());
        }
        return bounds.toString();
    }
}
