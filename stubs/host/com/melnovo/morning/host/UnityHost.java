// The start: plays Unity's part on a Robolectric device. It starts StubServer, points the settings
// BIGDATA_URL and WEATHER_URL at it, launches MainGameActivity, then reads the calls file named by
// -Dunity.calls (default stubs/host/calls.txt): each line a JSON array ["method", arg, ...] calling
// that public method of the activity, printing "call method(args) => result", or ["wait", MILLIS],
// which lets that much device time pass (time stands still otherwise). After each line it idles the
// main looper, lets background threads finish, and starts or stops each service the app asked
// Android for (Robolectric only records them). It plays the device too: this machine's real disk
// space, an audio capture (DeviceVisualizer), images that fail to decode when missing, and at the
// end the activity closed as when the player leaves (pause, stop, destroy).
package com.melnovo.morning.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.melnovo.morning.MainGameActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
    private static Set<Thread> baselineThreads;

    @Test
    @Config(shadows = DeviceVisualizer.class)
    public void run() throws Exception {
        StubServer server = new StubServer(new File("stubs/host"));
        try {
            setMeta("BIGDATA_URL", server.url("/flume"));
            setMeta("WEATHER_URL", server.url("/weather"));
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            registerSpace(Environment.getDataDirectory(), RuntimeEnvironment.getApplication().getFilesDir());
            registerSpace(Environment.getExternalStorageDirectory(), Environment.getExternalStorageDirectory());
            ShadowBitmapFactory.setAllowInvalidImageData(false);
            ActivityController<MainGameActivity> controller = Robolectric.buildActivity(MainGameActivity.class).setup();
            MainGameActivity activity = controller.get();
            settle();
            String calls = System.getProperty("unity.calls", "stubs/host/calls.txt");
            for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
                if (line.trim().length() == 0) {
                    continue;
                }
                JSONArray call = new JSONArray(line);
                if (call.getString(0).equals("wait")) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(call.getLong(1)));
                    System.out.println("wait " + call.getLong(1));
                } else {
                    Object result = call(activity, call);
                    String args = call.length() > 1 ? line.substring(line.indexOf(',') + 1, line.lastIndexOf(']')).trim() : "";
                    System.out.println("call " + call.getString(0) + "(" + args + ") => " + result);
                }
                settle();
            }
            controller.pause().stop().destroy();
            settle();
        } finally {
            server.stop();
        }
    }

    /** Gives the device's folder the total and free space of this machine's disk that holds hostDir. */
    private static void registerSpace(File deviceDir, File hostDir) {
        ShadowStatFs.registerStats(deviceDir, blocks(hostDir.getTotalSpace()), blocks(hostDir.getFreeSpace()), blocks(hostDir.getUsableSpace()));
    }

    private static int blocks(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, bytes / 4096);  // ShadowStatFs blocks are 4096 bytes
    }

    /** Sets (or, with null, removes) a manifest meta-data setting of the app. */
    public static void setMeta(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        if (value == null) {
            metaData.remove(key);
        } else {
            metaData.putString(key, value);
        }
    }

    /** Calls the activity's public method of that name with the converted arguments. */
    public static Object call(Activity activity, JSONArray call) throws Exception {
        String name = call.getString(0);
        for (Method method : activity.getClass().getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != call.length() - 1) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = convert(activity, call.get(i + 1), types[i]);
            }
            Object result = method.invoke(activity, args);
            return method.getReturnType() == void.class ? "void" : result;
        }
        throw new NoSuchMethodException(name + " with " + (call.length() - 1) + " arguments");
    }

    private static Object convert(Activity activity, Object value, Class<?> type) throws Exception {
        String text = String.valueOf(value);
        if (type == int.class) {
            return Integer.parseInt(text);
        } else if (type == long.class) {
            return Long.parseLong(text);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(text);
        } else if (type == float.class) {
            return Float.parseFloat(text);
        } else if (type == double.class) {
            return Double.parseDouble(text);
        } else if (type == long[].class) {
            JSONArray array = (JSONArray) value;
            long[] longs = new long[array.length()];
            for (int i = 0; i < longs.length; i++) {
                longs[i] = array.getLong(i);
            }
            return longs;
        } else if (type.isInstance(activity)) {
            return activity;
        }
        return text;
    }

    /**
     * Idles the main looper until the threads started since the first settle have finished or
     * wait, and starts or stops each service the app asked for; ten seconds at most.
     */
    public static void settle() throws InterruptedException {
        if (baselineThreads == null) {
            baselineThreads = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        }
        long deadline = System.currentTimeMillis() + 10000;
        int quietRounds = 0;
        while (quietRounds < 3 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            Thread.sleep(20);
            quietRounds = busyThreads() ? 0 : quietRounds + 1;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean busyThreads() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            Thread.State state = thread.getState();
            if (thread != Thread.currentThread() && !baselineThreads.contains(thread) && !thread.getName().startsWith("HTTP-Dispatcher")
                    && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static void runServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent started;
        while ((started = app.getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), started).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, controller);
            }
            controller.withIntent(started).startCommand(0, 1);
        }
        Intent stopped;
        while ((stopped = app.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(stopped.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
    }
}
