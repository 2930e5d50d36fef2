/*
 * Sends info, warning and error messages to Android's log under one shared tag, Morning.
 */
package com.melnovo.morning.lib.utils;

import android.util.Log;

/**
 * 游戏日志
 */
public class GameLog {
    private static final String TAG = "Morning";

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void logWarning(String msg) {
        Log.w(TAG, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }
}
