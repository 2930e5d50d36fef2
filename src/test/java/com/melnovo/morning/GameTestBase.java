/*
 * Shared Robolectric base for the game's tests. Before each test it uses reflection to reset
 * static fields of the activity, SDK, reporting, ad and web view classes, and marks external
 * storage as mounted. It also starts a StubServer over stubs/host and points the BIGDATA_URL and
 * WEATHER_URL meta values at it; after each test the server stops. Helpers launch the activity,
 * wait for pending work, and read back Unity messages, SDK log lines and the latest alert.
 */
package com.melnovo.morning;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;

import com.dropbox.mfsdk.MFSdk;
import com.melnovo.morning.host.StubServer;
import com.melnovo.morning.host.UnityHost;
import com.melnovo.morning.lib.bigdata.DataRecordDrainModel;
import com.melnovo.morning.lib.sdk.SDKHelper;
import com.melnovo.morning.lib.sdk.extend.AdvertHelper;
import com.melnovo.morning.lib.utils.GameUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Each test starts as a new process would: the app's static state is reset (Robolectric keeps
 * classes loaded between tests), and StubServer takes the log and weather settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * Created fresh for each test. Tests read the log bodies it received, or stop it early to make
     * requests fail.
     */
    protected StubServer server;
    /**
     * Set by launch() and launchAndLogin(), and left null until one of them runs.
     */
    protected MainGameActivity activity;

    @Before
    public void freshProcess() throws Exception {
        setStatic(MainGameActivity.class, "sessionIdNum", 0);
        setStatic(MainGameActivity.class, "isForeground", false);
        setStatic(MainGameActivity.class, "mAutoLoginWaitingDlg", null);
        for (String field : new String[]{"_mUserData", "_productMap", "_sdkUserId", "sdkAccountCallback", "sdkLoginCallback"}) {
            setStatic(SDKHelper.class, field, null);
        }
        setStatic(SDKHelper.class, "_localCountry", "");
        setStatic(DataRecordDrainModel.class, "bInit", false);
        setStatic(DataRecordDrainModel.class, "bSend", true);
        // A new empty list, so buffered records from an earlier test are never sent in this one.
        setStatic(DataRecordDrainModel.class, "bigdataBufList", new ArrayList<StringBuffer>());
        setStatic(MFSdk.class, "instance", null);
        setStatic(AdvertHelper.class, "poolRewardedAd", null);
        setStatic(Class.forName("com.melnovo.morning.lib.sdk.extend.PoolRewardedAd"), "listRewardedAd", new ArrayList<Object>());
        setStatic(Class.forName("com.melnovo.morning.lib.webview.WebViewPlugin"), "webView", null);
        GameUtil.contexts = null;
        GameUtil.intent = null;
        GameUtil.file = null;
        // Some tests mark storage as removed; this puts it back for the next test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new StubServer(new File("stubs/host"));
        UnityHost.setMeta("BIGDATA_URL", server.url("/flume"));
        // Both URLs point at this test's server, so log posts and weather lookups never leave the
        // machine.
        UnityHost.setMeta("WEATHER_URL", server.url("/weather"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Writes a static field by name, even a private one. A renamed field throws
     * NoSuchFieldException and fails the setup.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    protected static Object getField(Object target, String name) throws Exception {
        // Only fields declared on the runtime class itself are found, not inherited ones.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    protected MainGameActivity launch() throws Exception {
        // setup() takes the activity through create, start, resume and visible, and settle then
        // waits for the work started during startup.
        activity = Robolectric.buildActivity(MainGameActivity.class).setup().get();
        settle();
        return activity;
    }

    protected MainGameActivity launchAndLogin() throws Exception {
        launch();
        // Runs SDK init, then login with an empty argument, then settles before returning.
        activity.startInitSDK();
        activity.login("");
        settle();
        return activity;
    }

    protected static void settle() throws InterruptedException {
        UnityHost.settle();
    }

    protected static void idle() {
        // Runs the main-looper tasks that are due now, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The arguments of each UnitySendMessage to that method, in order. */
    protected static List<String> unity(String method) {
        List<String> args = new ArrayList<String>();
        // Log lines under the Unity tag look like "UnitySendMessage
        // GameManager.HandleAlarm(requestCode=5)"; keeping the text between the parentheses yields
        // "requestCode=5".
        String prefix = "UnitySendMessage GameManager." + method + "(";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(prefix)) {
                args.add(item.msg.substring(prefix.length(), item.msg.length() - 1));
            }
        }
        return args;
    }

    /** The publisher SDK stand-in's log lines. */
    protected static List<String> sdkLog() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MFSdk")) {
            lines.add(item.msg);
        }
        return lines;
    }

    protected static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog is not an AlertDialog, or when no dialog has been
        // shown.
        return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
    }
}
