package app.zennorio.logs;

import android.util.Log;

import com.alibaba.cloudgame.base.utils.LogUtil;

import java.io.File;

public class StringLogUtil {

    /**
     * Returns the whole builder content, not just the two parts added here; the caller's builder
     * stays changed.
     */
    public static String appendAndString(StringBuilder builder, String result, String result2) {
        builder.append(result);
        builder.append(result2);
        return builder.toString();
    }

    public static StringBuilder appendWithChar(StringBuilder builder, String result, char c, String result2) {
        builder.append(result);
        builder.append(c);
        builder.append(result2);
        return builder;
    }

    /**
     * Logs through android.util.Log, unlike appendAndLogError, which goes through LogUtil. The tag
     * is the last argument.
     */
    public static void appendFilePathAndLogError(File file, StringBuilder str, String result, String result2) {
        str.append(file.getAbsolutePath());
        str.append(result);
        Log.e(result2, str.toString());
    }

    public static StringBuilder newBuilderWith(String value) {
        return new StringBuilder().append(value);
    }

    public static void appendAndLogError(StringBuilder builder, String result, String result2) {
        builder.append(result);
        LogUtil.e(result2, builder.toString());
    }
}
