/*
 * Small helpers that append strings to a caller's StringBuilder and then return it, return its
 * text, or send its text to the error log under a tag. Each helper changes the builder passed in,
 * so anything already in it stays at the front.
 */
package app.zennorio.logs;

import android.util.Log;

import com.alibaba.cloudgame.base.utils.LogUtil;

import java.io.File;

public class StringLogUtil {

    /**
     * Returns the whole builder text, not only the two added parts: a builder holding "a" with "b"
     * and "c" gives "abc".
     */
    public static String appendAndString(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    public static StringBuilder appendWithChar(StringBuilder builder, String before, char separator, String after) {
        builder.append(before);
        builder.append(separator);
        builder.append(after);
        return builder;
    }

    /**
     * Logs through the platform Log, while appendAndLogError logs through LogUtil.
     */
    public static void appendFilePathAndLogError(File file, StringBuilder builder, String suffix, String tag) {
        builder.append(file.getAbsolutePath());
        builder.append(suffix);
        Log.e(tag, builder.toString());
    }

    public static StringBuilder newBuilderWith(String value) {
        return new StringBuilder().append(value);
    }

    public static void appendAndLogError(StringBuilder builder, String value, String tag) {
        builder.append(value);
        LogUtil.e(tag, builder.toString());
    }
}
