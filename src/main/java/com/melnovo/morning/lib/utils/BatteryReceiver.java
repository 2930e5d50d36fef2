/*
 * Turns each battery-change broadcast into a whole percentage and sends it to Unity under
 * HandleBattery.
 */
package com.melnovo.morning.lib.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;

/**
 * 电量变化时通知unity当前电量百分比
 */
public class BatteryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored.
        if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        Bundle bundle = new Bundle();
        // Scaled by the extra scale: level 45 of scale 50 gives 90, and integer division rounds
        // down.
        bundle.putInt("level", level * 100 / scale);
        GameUtil.sendMessageToUnity3D("HandleBattery", bundle);
    }
}
