/*
 * Schedules exact alarm-clock wakeups that broadcast to AlarmReceiver, and writes and reads the
 * intent extras that describe each alarm. initAlarm has to run first, because the scheduling and
 * cancelling methods take their context and AlarmManager from the stored activity. Weekly alarms
 * carry a "W" weekday extra and other alarms leave it out, so the Integer.MIN_VALUE default of
 * getWeekForIntent tells the two apart. The requestCode serves as both the PendingIntent request
 * code and the "ID" extra, so scheduling the same code again replaces that alarm.
 */
package com.melnovo.morning.lib.alarmclock.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public class AlarmMgr {

    private Activity mActivity;

    public void initAlarm(Activity activity){
        this.mActivity = activity;
    }


    //设置每周重复闹钟
    public void setAlarm(int year, int month,int newDay,int hour,int minute,int requestCode) {
        // The month argument is 1-based while Calendar months are 0-based, so month 3 becomes
        // March; seconds are set to 0.
        Calendar calendar = Calendar.getInstance();
        // 设置计划上闹钟的时间
        calendar.set(year, month -1, newDay,hour,minute,0);

        Calendar calNow = Calendar.getInstance();
        calNow.setTimeInMillis(System.currentTimeMillis());
        // A time equal to now also counts as passed. A start weeks in the past moves forward in
        // 7-day steps until it is after now, which keeps the weekday, hour and minute.
        while (calendar.compareTo(calNow) <= 0)
        {
            // 时间已过则推迟一周
            calendar.add(Calendar.DATE, 7);
        }

        Context applicationContext = mActivity.getApplicationContext();
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        int setAlarmHour = calendar.get(Calendar.HOUR_OF_DAY);
        int setAlarmMinute = calendar.get(Calendar.MINUTE);
        // FLAG_UPDATE_CURRENT puts the new extras in place if a broadcast for this requestCode is
        // already pending.
        PendingIntent pi = PendingIntent.getBroadcast(applicationContext, requestCode,
                setAlarmIntentExtra(applicationContext, weekDay,setAlarmHour,setAlarmMinute,requestCode),PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);

        setClock(manager,calendar.getTimeInMillis(), pi);
    }

    //设置其他闹钟
    public void setOtherAlarm(int year, int month,int newDay,int hour,int minute,int requestCode) {
        Calendar calendar = Calendar.getInstance();
        // 设置计划上闹钟的时间
        calendar.set(year, month -1, newDay,hour,minute,0);

        Calendar calNow = Calendar.getInstance();
        calNow.setTimeInMillis(System.currentTimeMillis());
        // Here a passed time moves forward one day at a time, and no weekday goes into the intent.
        while (calendar.compareTo(calNow) <= 0)
        {
            // 时间已过则推迟一天
            calendar.add(Calendar.DATE, 1);
        }

        Context applicationContext = mActivity.getApplicationContext();
        int setAlarmHour = calendar.get(Calendar.HOUR_OF_DAY);
        int setAlarmMinute = calendar.get(Calendar.MINUTE);
        PendingIntent pi = PendingIntent.getBroadcast(applicationContext, requestCode,
                setOtherAlarmIntentExtra(applicationContext, setAlarmHour,setAlarmMinute,requestCode),PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);

        setClock(manager,calendar.getTimeInMillis(), pi);

    }

    /**
     * 闹钟取消
     * @param requestCode
     */
    public void cancelAlarm(int requestCode) {
        Context context = mActivity.getApplicationContext();

        // No extras are needed, because PendingIntent matching ignores extras; the component and
        // requestCode alone find the scheduled alarm.
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, 0);
        AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    //设置其他闹钟的时间（不带星期）
    public static Intent setOtherAlarmIntentExtra(Context context, int targetHour, int targetMin, int requestCode) {
        // Integer.MIN_VALUE makes setAlarmIntentExtra leave out the "W" extra.
        return setAlarmIntentExtra(context, Integer.MIN_VALUE, targetHour, targetMin, requestCode);
    }

    //设置闹钟切换
    public static void setClock(AlarmManager alarmManager,long triggerAtTime, PendingIntent operation){
        // From API 21 the alarm is set as an alarm clock with no show intent. Older versions get
        // an exact RTC_WAKEUP alarm at the same wall-clock time.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAtTime, null), operation);
        }else{
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime, operation);
        }
    }

    public static Intent setAlarmIntentExtra(Context context, int targetWeek, int targetHour, int targetMin, int requestCode) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        if (targetWeek != Integer.MIN_VALUE) {
            intent.putExtra("W", targetWeek);
        }
        intent.putExtra("H", targetHour);
        intent.putExtra("M", targetMin);
        intent.putExtra("ID", requestCode);

        return intent;
    }

    public static int getWeekForIntent(Intent intent) {
        return intent.getIntExtra("W", Integer.MIN_VALUE);
    }

    /**
     * Missing extras read as hour 0, minute 0 and ID -1.
     */
    public static int getHourForIntent(Intent intent) {
        return intent.getIntExtra("H",0);
    }

    public static int getMinuteForIntent(Intent intent) {
        return intent.getIntExtra("M",0);
    }

    public static int getIdForIntent(Intent intent) {
        return intent.getIntExtra("ID",-1);
    }
}
