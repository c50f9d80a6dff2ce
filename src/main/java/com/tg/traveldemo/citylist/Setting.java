/*
 * Writes a string value under a key into the private "setting" preferences file, committed
 * synchronously.
 */
package com.tg.traveldemo.citylist;

import android.content.Context;

/**
 * 城市选择相关设置，保存在单独的 "setting" 文件中
 */
public class Setting {

    private static final String PREFS_NAME = "setting";

    public static void Save2SharedPreferences(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(key, value).commit();
    }
}
