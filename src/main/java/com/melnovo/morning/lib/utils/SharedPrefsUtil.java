/*
 * Forwards int and string writes unchanged to GameUtil's shared-preference setters, with no logic
 * of its own.
 */
package com.melnovo.morning.lib.utils;

import android.content.Context;

/**
 * 存储到游戏的SharedPreferences，与GameUtil读写同一份数据
 */
public class SharedPrefsUtil {
    public static void setInt(Context context, String key, int value) {
        GameUtil.setIntegerValueToSharedPrefs(context, key, value);
    }

    public static void setString(Context context, String key, String value) {
        GameUtil.setStringValueToSharedPrefs(context, key, value);
    }
}
