/*
 * Handles alarm broadcasts from AlarmMgr. A weekly alarm, meaning one with a "W" extra, books its
 * next occurrence at once. Then, if MainGameActivity.IsForeground() is false, the receiver
 * notifies Unity3D through "HandleAlarm" and launches the app. A non-weekly alarm books tomorrow's
 * repeat only when no launch succeeded, which includes the case where the game was already in the
 * foreground.
 */
package com.melnovo.morning.lib.alarmclock.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melnovo.morning.MainGameActivity;
import com.melnovo.morning.lib.utils.GameUtil;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
    final private String mActivityPath = "com.melnovo.morning.MainGameActivity";
    final private String mPackagePath = "com.melnovo.morning";

    @Override
    public void onReceive(Context context, Intent intent) {
        //每周闹钟
        int week = AlarmMgr.getWeekForIntent(intent);
        if(week != Integer.MIN_VALUE){
            setNextAlarm(context,intent);
        }

        Intent i = null;
        //判断游戏有没有启动,没启动启动游戏
        boolean isGameRunning = MainGameActivity.IsForeground();
        if(!isGameRunning){
            // NEW_TASK is needed to start an activity from a receiver context. setFlags first
            // replaces any flags the launch intent already carried.
            i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            int id = AlarmMgr.getIdForIntent(intent);
            // The alarm ID goes to the launched activity and, as a string, to Unity. It is -1 when
            // the broadcast carried none.
            i.putExtra("ID",id);

            Bundle data = new Bundle();
            data.putString("requestCode",id + "");
            GameUtil.sendMessageToUnity3D("HandleAlarm",data);

        }


        boolean startSucss = false;

        if(i != null) {
            try {
                // A failed start is logged and leaves startSucss false, so a non-weekly alarm
                // still gets rebooked.
                context.startActivity(i);
                startSucss = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        //下一次其他闹钟
        if(!startSucss && week == Integer.MIN_VALUE) {
            setNextOtherAlarm(context, intent);
        }
    }

    //每周闹钟
    private void setNextAlarm(Context context,Intent intent) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int weekDay = AlarmMgr.getWeekForIntent(intent);
        int setAlarmHour = AlarmMgr.getHourForIntent(intent);
        int setAlarmMinute = AlarmMgr.getMinuteForIntent(intent);
        int requestCode = AlarmMgr.getIdForIntent(intent);
        int nowWeekDay = calendar.get(Calendar.DAY_OF_WEEK);
        // The next target weekday after today: firing on the target weekday books the same
        // weekday next week, firing on another day books the coming target weekday.
        int delDay = (weekDay - nowWeekDay + 7) % 7;
        // With Sunday=1 to Saturday=7, a Monday (2) target fired on Saturday (7) gives (2-7+7)%7 =
        // 2 days. Fired on Monday itself, the 0 becomes 7.
        if(weekDay - nowWeekDay==0){
            delDay = 7;
        }
        calendar.add(Calendar.DATE,delDay);
        // Only the time fields are set, so the date moved above stays and the time of day comes
        // from the fired intent.
        calendar.set(Calendar.HOUR_OF_DAY,setAlarmHour);
        calendar.set(Calendar.MINUTE,setAlarmMinute);
        calendar.set(Calendar.SECOND,0);
        // Rebuilding the weekly extras under the same requestCode makes the next firing follow
        // this path again.
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode,
                AlarmMgr.setAlarmIntentExtra(context, weekDay,setAlarmHour,setAlarmMinute,requestCode),0);
        AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        AlarmMgr.setClock(manager,calendar.getTimeInMillis(), pi);
    }

    //单次其他闹钟//无论是否设置，都防止闹钟被关闭掉
    private void setNextOtherAlarm(Context context,Intent intent) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int setAlarmHour = AlarmMgr.getHourForIntent(intent);
        int setAlarmMinute = AlarmMgr.getMinuteForIntent(intent);
        int requestCode = AlarmMgr.getIdForIntent(intent);
        // Always one day past now: a 07:00 alarm that fires on the 10th is next booked for 07:00
        // on the 11th.
        calendar.add(Calendar.DATE,1);
        calendar.set(Calendar.HOUR_OF_DAY,setAlarmHour);
        calendar.set(Calendar.MINUTE,setAlarmMinute);
        calendar.set(Calendar.SECOND,0);
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode,
                AlarmMgr.setOtherAlarmIntentExtra(context, setAlarmHour,setAlarmMinute,requestCode),0);
        AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        AlarmMgr.setClock(manager,calendar.getTimeInMillis(), pi);
    }
}
