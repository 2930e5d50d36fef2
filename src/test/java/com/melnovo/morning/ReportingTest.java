/*
 * Robolectric tests of the activity's reporting and scheduling. They cover big-data log posts to
 * the stub server, the app's own step events, and APK update download and install. They also cover
 * alarms and the launches they cause, power saving after idle time, and back-key forwarding.
 * Posted batches are read back through server.flumeBodies(). Each body is a JSON array of entries
 * whose body field is itself JSON text. Alarm tests look at ShadowAlarmManager and fire the stored
 * PendingIntent directly.
 */
package com.melnovo.morning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.melnovo.morning.host.UnityHost;
import com.melnovo.morning.lib.alarmclock.alarm.AlarmMgr;
import com.melnovo.morning.lib.bigdata.DataRecordDrainModel;
import com.melnovo.morning.lib.utils.GameUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class ReportingTest extends GameTestBase {

    /** The log entries POSTed since the given count, one JSON array per POST. */
    private List<JSONArray> posts(int since) throws Exception {
        List<JSONArray> posts = new ArrayList<JSONArray>();
        List<String> bodies = server.flumeBodies();
        for (String body : bodies.subList(since, bodies.size())) {
            posts.add(new JSONArray(body));
        }
        return posts;
    }

    private static JSONObject body(JSONArray post, int index) throws Exception {
        // Each entry's body is stored as a string of JSON, so it is parsed a second time.
        return new JSONObject(post.getJSONObject(index).getString("body"));
    }

    private List<String> eventTypes() throws Exception {
        List<String> types = new ArrayList<String>();
        for (JSONArray post : posts(0)) {
            // Only the event type of each post's first entry is collected.
            types.add(body(post, 0).getString("event_type"));
        }
        return types;
    }

    @Test
    public void reportedPointsPostAtOnceOrInBatches() throws Exception {
        launch();
        int before = server.flumeBodies().size();
        activity.reportBigdataPoint("{\"log_name\":\"client_event\",\"event_type\":\"e1\"}");
        activity.reportBigdataPoint("{\"log_name\":\"client_guide\",\"event_type\":\"g1\"}");
        activity.reportBigdataPoint("{\"log_name\":\"exception\",\"message\":\"boom\"}");
        activity.reportBigdataPoint("{\"event_type\":\"no log name\"}");
        settle();

        List<JSONArray> posts = posts(before);
        // Four reports lead to three posts, so posts are picked out by their content rather than
        // by position.
        assertEquals(3, posts.size());
        JSONArray event = posts.stream().filter(p -> p.toString().contains("e1")).findFirst().get();
        assertEquals("morning", event.getJSONObject(0).getJSONObject("headers").getString("product"));
        JSONObject e1 = body(event, 0);
        assertEquals(activity.getUUID(), e1.getString("device_id"));
        assertEquals(activity.getSessionId(false), e1.getString("session_id"));
        assertEquals("00000000000000000000000000000000", new JSONObject(e1.getString("extra")).getString("channel_device_id"));

        before = server.flumeBodies().size();
        // client_view entries are buffered rather than posted one at a time.
        for (int i = 1; i <= 11; i++) {
            activity.reportBigdataPoint("{\"log_name\":\"client_view\",\"event_type\":\"v" + i + "\"}");
        }
        settle();
        posts = posts(before);
        assertEquals(1, posts.size());
        assertEquals("the eleventh sends all eleven", 11, posts.get(0).length());

        activity.reportBigdataPoint("{\"log_name\":\"client_view\",\"event_type\":\"v12\"}");
        // A single buffered entry goes out on a timer. The loop polls up to 50 times at 100 ms,
        // about 5 s, for that second post.
        for (int wait = 0; wait < 50 && server.flumeBodies().size() == before + 1; wait++) {
            Thread.sleep(100);
        }
        posts = posts(before);
        assertEquals("fewer go on the timer", 1, posts.get(1).length());
        assertEquals("v12", body(posts.get(1), 0).getString("event_type"));
    }

    @Test
    public void theAppReportsItsOwnSteps() throws Exception {
        launchAndLogin();
        List<String> types = eventTypes();
        for (String step : new String[]{"open_app", "engine_init", "sdk_init_start", "sdk_init_completed", "load_sdk_login"}) {
            assertTrue(types.toString(), types.contains(step));
        }
        // With the server up, activeApp is 1 after startup; with the server stopped it stays 0.
        assertEquals(1, GameUtil.getIntegerValueFromSharedPrefs(activity, "activeApp"));

        // Push reports take fields from the extras JSON, such as server_id, into the log body.
        DataRecordDrainModel.reportBigdataPush(activity, "push_receive",
                Map.of("notificationExtras", "{\"server_id\":\"s3\"}", "notificationTitle", "Morning", "notificationContent", "Wake up"));
        settle();
        // The push is the most recent post, so it is taken from the end of the list.
        JSONArray push = posts(0).get(server.flumeBodies().size() - 1);
        assertEquals("push_receive", body(push, 0).getString("event_type"));
        assertEquals("s3", body(push, 0).getString("server_id"));
    }

    @Test
    public void failingEndpointsWriteTheErrorLog() throws Exception {
        // Stopping the server before launch makes the startup reports fail, and open_app is then
        // written to errorlog under the app's external files.
        server.stop();
        launch();
        File errorLog = new File(activity.getExternalFilesDir("morning"), "errorlog");
        assertTrue(new String(Files.readAllBytes(errorLog.toPath())).contains("open_app"));
        assertEquals(0, GameUtil.getIntegerValueFromSharedPrefs(activity, "activeApp"));
    }

    @Test
    public void bigdataTypeTwoSendsNothing() throws Exception {
        // USE_BIGDATA_TYPE 2 turns posting off entirely, including the startup steps.
        UnityHost.setMeta("USE_BIGDATA_TYPE", "2");
        launchAndLogin();
        activity.reportBigdataPoint("{\"log_name\":\"client_event\",\"event_type\":\"e1\"}");
        settle();
        assertTrue(server.flumeBodies().isEmpty());
    }

    /**
     * The extra field is a JSON string nested inside the JSON, with pkg_size set to 0.
     */
    private static final String UPDATE_LOG = "{\"log_name\":\"client_update\",\"event_type\":\"x\",\"extra\":\"{\\\"pkg_size\\\":0}\"}";

    @Test
    public void updateApkDownloadsAndInstalls() throws Exception {
        launch();
        // Any served file works as the download; weather.json is saved as morning.apk and compared
        // byte for byte.
        activity.updateApk(server.url("/files/weather.json"), false, UPDATE_LOG, UPDATE_LOG);
        settle();

        File apk = new File(activity.getFilesDir(), "morning.apk");
        assertArrayEquals(Files.readAllBytes(new File("stubs/host/weather.json").toPath()), Files.readAllBytes(apk.toPath()));
        assertEquals(1, shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
        // The update records the current version and the fullPackage type, and sends
        // HandleSendRequestAfterDownload with an empty argument.
        assertEquals(94598, GameUtil.getIntegerValueFromSharedPrefs(activity, "datarecord_currentversion"));
        assertEquals("fullPackage", GameUtil.getStringValueFromSharedPrefs(activity, "datarecord_updatetype"));
        assertEquals(List.of(""), unity("HandleSendRequestAfterDownload"));
        assertTrue(eventTypes().contains("start_InstallApk"));

        // Without install permission, the activity first opens the unknown-sources settings. After
        // the permission is granted, result 10001 continues with the install intent through the
        // FileProvider URI.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        activity.onActivityResult(10001, Activity.RESULT_OK, null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.hermes.gp.sn.fileProvider/files/morning.apk", install.getDataString());
    }

    @Test
    public void updateApkFailureOrStore() throws Exception {
        launch();
        activity.updateApk(server.url("/files/none.apk"), false, UPDATE_LOG, UPDATE_LOG);
        settle();
        assertFalse("a refused download closes the progress", ShadowDialog.getLatestDialog().isShowing());

        server.stop();
        // With the server down, the failure message starts with the exception class name.
        activity.updateApk(server.url("/files/weather.json"), false, UPDATE_LOG, UPDATE_LOG);
        settle();
        String failure = unity("HandleSendRequestAfterDownload").get(0);
        assertTrue(failure, failure.startsWith("msg=java.net.ConnectException"));

        // The true flag opens the store page by market URI instead of downloading.
        activity.updateApk("", true, "", "");
        assertEquals("market://details?id=com.hermes.gp.sn", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private static Calendar at(Calendar day, int hour, int minute) {
        // Copies the day and sets the hour and minute, with seconds and milliseconds zeroed so it
        // can be compared with triggers truncated to whole seconds.
        Calendar time = (Calendar) day.clone();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    @Test
    public void alarmsAreSetForThatDayOrTheFirstLaterOne() throws Exception {
        launch();
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DATE, 2);
        // setAlarm takes a 1-based month, hence the + 1 on Calendar's 0-based month.
        activity.setAlarm(later.get(Calendar.YEAR), later.get(Calendar.MONTH) + 1, later.get(Calendar.DATE), 7, 30, 5);
        long trigger = alarms().peekNextScheduledAlarm().triggerAtTime;
        // trigger / 1000 * 1000 drops the milliseconds before comparing.
        assertEquals(at(later, 7, 30).getTimeInMillis(), trigger / 1000 * 1000);

        activity.cancelAlarm(5);
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // A date in the past is moved to the next 7:30 that falls within one day from now.
        activity.setAlarm(2020, 1, 1, 7, 30, 6);
        trigger = alarms().peekNextScheduledAlarm().triggerAtTime;
        long now = System.currentTimeMillis();
        assertTrue(trigger > now && trigger <= now + AlarmManager.INTERVAL_DAY);
        Calendar fires = Calendar.getInstance();
        fires.setTimeInMillis(trigger);
        assertEquals(List.of(7, 30), List.of(fires.get(Calendar.HOUR_OF_DAY), fires.get(Calendar.MINUTE)));
    }

    @Test
    public void alarmLaunchesTheGameOrComesAgainTomorrow() throws Exception {
        launch();
        activity.setAlarm(2020, 1, 1, 7, 30, 5);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // In the background, firing sends HandleAlarm to Unity and starts the game with extra ID
        // 5.
        setStatic(MainGameActivity.class, "isForeground", false);
        alarm.operation.send();
        idle();
        assertEquals(List.of("requestCode=5"), unity("HandleAlarm"));
        Intent launch = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(5, launch.getIntExtra("ID", -1));

        // In the foreground, firing sends no second HandleAlarm, and the alarm is booked again for
        // 7:30 tomorrow.
        setStatic(MainGameActivity.class, "isForeground", true);
        alarm.operation.send();
        idle();
        assertEquals(1, unity("HandleAlarm").size());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(at(tomorrow, 7, 30).getTimeInMillis(), alarms().peekNextScheduledAlarm().triggerAtTime / 1000 * 1000);
    }

    @Test
    public void weeklyAlarmKeepsItsNewTimeAndWeekday() throws Exception {
        launch();
        AlarmMgr alarmMgr = new AlarmMgr();
        alarmMgr.initAlarm(activity);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        // Request code 8 is set twice. The second booking, one day later at 8:00, replaces the
        // first one and is the one that fires.
        alarmMgr.setAlarm(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DATE), 7, 30, 8);
        day.add(Calendar.DATE, 1);
        alarmMgr.setAlarm(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DATE), 8, 0, 8);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();

        setStatic(MainGameActivity.class, "isForeground", true);
        alarm.operation.send();
        idle();
        assertEquals("fired early, in the foreground, it is booked again on its weekday at its new time",
                at(day, 8, 0).getTimeInMillis(), alarms().peekNextScheduledAlarm().triggerAtTime / 1000 * 1000);
    }

    @Test
    public void alarmRequestCodeIsReadOnceAndFlagsClear() throws Exception {
        // Launching with an ID extra sets the show-when-locked flag. The code is returned once,
        // then -1.
        activity = Robolectric.buildActivity(MainGameActivity.class, new Intent().putExtra("ID", 5)).setup().get();
        activity.startInitSDK();
        int lockFlags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        assertEquals(lockFlags, activity.getWindow().getAttributes().flags & lockFlags);
        assertEquals(5, activity.getAlarmRequestCode());
        assertEquals(-1, activity.getAlarmRequestCode());
        // The flags are cleared on the UI thread, hence the idle before checking them.
        activity.clearAlarmFlags();
        idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & lockFlags);

        // A new intent supplies a fresh code, which is read once in the same way.
        activity.onNewIntent(new Intent().putExtra("ID", 7));
        assertEquals(7, activity.getAlarmRequestCode());
        assertEquals(-1, activity.getAlarmRequestCode());
    }

    private boolean touch() {
        // A down event at (10, 10) counts as user activity.
        return activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void powerSavingDimsGuidesAndWakes() throws Exception {
        launchAndLogin();
        List<Integer> gameTouches = new ArrayList<Integer>();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The listener records each down event that reaches the game view and consumes every
        // event.
        content.getChildAt(0).setOnTouchListener((view, event) -> event.getAction() != MotionEvent.ACTION_DOWN || gameTouches.add(event.getAction()));
        touch();
        // After 61 idle seconds the screen dims to 1/255 brightness; 60 more seconds send one
        // game-guide message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1 / 255f, activity.getWindow().getAttributes().screenBrightness, 1e-6);
        assertTrue(unity("HandleSendGameGuide").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(1, unity("HandleSendGameGuide").size());

        // The first touch after dimming only wakes the screen. The next touch reaches the game,
        // and by then one HandleRegainGameDefaultFPS has been sent.
        touch();
        assertEquals("the waking touch does not reach the game", 1, gameTouches.size());
        touch();
        assertEquals(2, gameTouches.size());
        assertEquals(1, unity("HandleRegainGameDefaultFPS").size());
    }

    @Test
    public void backKeyReachesTheGame() throws Exception {
        launch();
        // A down and up pair of the back key produces exactly one dispatchKeyEvent message to
        // Unity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, unity("dispatchKeyEvent").size());
    }
}
