package app.text.builder.util;

import android.content.SharedPreferences;

import java.util.List;

/**
 * Small helpers for building resource names and preference keys.
 */
public class BuilderUtils {

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String buildName(StringBuilder builder, int number, String suffix) {
        return builder.append(number).append(suffix).toString();
    }

    /**
     * Writes value under the key prefix + suffix and commits it.
     */
    public static void putInt(StringBuilder prefix, int suffix, SharedPreferences.Editor editor, int value) {
        editor.putInt(prefix.append(suffix).toString(), value);
        editor.commit();
    }

    /**
     * The n-th item counted from the end: 1 gives the last one.
     */
    public static Object fromEnd(List list, int n) {
        return list.get(list.size() - n);
    }
}
