/*
 * Reads and writes string values in one private preferences file; a read gives the supplied
 * default when the key is absent.
 */
package com.obtadex.ballsort.util;

import android.content.Context;

public class SharedPreferencesUtils {
    private static final String FILE_NAME = "share_data";

    //读取本地存储数据
    public static String getParam(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    //保存本地存储数据
    public static void setParam(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes the file in the background, so a
        // following getParam in this process already sees the value.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
