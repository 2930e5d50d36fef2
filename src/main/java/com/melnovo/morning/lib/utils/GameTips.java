/*
 * Shows a short toast on the UI thread of the activity that Unity reports as current, so it can be
 * called from any thread.
 */
package com.melnovo.morning.lib.utils;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

/**
 * 在UI线程显示短提示
 */
public class GameTips {
    public static void show(final String msg) {
        // Read once per call; it must be non-null, or the call throws.
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
