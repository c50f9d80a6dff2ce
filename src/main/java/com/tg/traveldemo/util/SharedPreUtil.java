/*
 * Reads and writes string values in one private preferences file named by PREFS_NAME.
 */
package com.tg.traveldemo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的 SharedPreferences 读写（同一个文件）
 */
public class SharedPreUtil {

    private static final String PREFS_NAME = "traveldemo";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getValue(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void putValue(Context context, String key, String value) {
        // commit writes to disk synchronously and blocks the calling thread; its boolean result is
        // ignored.
        getPrefs(context).edit().putString(key, value).commit();
    }
}
