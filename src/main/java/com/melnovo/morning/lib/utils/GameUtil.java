/*
 * Static helpers that connect the Android side to a Unity game. They start and stop a recording
 * service, send key=value messages to the Unity object "GameManager", and read resources, manifest
 * metadata, files and JSON. They also append to an error log, keep "morning__"-prefixed
 * SharedPreferences values and check whether another package is running. BindRecordService must
 * run before startRecord or stopRecord, because those two use the static context and intent it
 * stores. isGameAppRunning combines three private checks: a UID lookup, a task scan and a service
 * scan.
 */
package com.melnovo.morning.lib.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.melnovo.morning.lib.sdk.RecordingService;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台端和unity类交互的类
 */
public class GameUtil {

    /**
     * Prefix for every SharedPreferences key written here (key "uid" becomes "morning__uid"), and
     * the external-files subdirectory that holds the error log.
     */
    private static String product = "morning";

    /**
     * Set only by BindRecordService. While either field is null, startRecord and stopRecord log an
     * error and do nothing.
     */
    public static Context contexts;
    public static Intent intent;
    public static File file;

    public static void startRecord() {
        if (contexts != null && intent != null) {
            contexts.startService(intent);
        } else {
            Log.e("GameUtil", "context or intent is null");
        }
    }

    public static void stopRecord() {
        if (contexts != null && intent != null) {
            contexts.stopService(intent);
        } else {
            Log.e("GameUtil", "context or intent is null");
        }
    }

    /**
     * A later call replaces the stored context and intent. A null context keeps whatever was
     * stored before.
     */
    public static void BindRecordService(Context context) {
        if (context != null) {
            contexts = context;
            intent = new Intent(contexts, RecordingService.class);
        } else {
            Log.e("GameUtil", "context is null");
        }
    }

    /**
     * Only logs: the message when it is non-empty, then a fixed marker every time.
     */
    public static void getMessageToUnity3D(String message) {
        if (!TextUtils.isEmpty(message)) {
            Log.e("PENGTAO-GameUtil", message);
        }
        Log.e("PENGTAO-GameUtil", "dhg");
    }

    /**
     * 向unity发消息
     *
     * @param methodName 方法名
     * @param parameters 参数
     */
    public static void sendMessageToUnity3D(String methodName, Bundle parameters) {
        // With no Bundle, GameManager's method receives an empty string.
        if (parameters == null) {
            UnityPlayer.UnitySendMessage("GameManager", methodName, "");
        } else {
            // Joins entries as a query-like string, e.g. {a:1, b:x} gives "a=1&b=x". Order follows
            // the Bundle's keySet iteration, a null value becomes "null", and '&' or '=' inside
            // values are not escaped.
            StringBuilder params = new StringBuilder();
            for (String key : parameters.keySet()) {
                if (params.length() == 0) {
                    params.append(String.format("%s=%s", key, parameters.get(key)));
                } else {
                    params.append(String.format("&%s=%s", key, parameters.get(key)));
                }
            }
            GameLog.logInfo("sendMessageToUnity3D: " + methodName + ", " + params);
            UnityPlayer.UnitySendMessage("GameManager", methodName, params.toString());
        }
    }

    /**
     * 获取资源文件中的文字
     */
    public static String getText(String name) {
        // Needs UnityPlayer.currentActivity to be set. An unknown name gives id 0, and getString
        // then throws Resources.NotFoundException instead of returning a value.
        int id = UnityPlayer.currentActivity.getResources().getIdentifier(name, "string", UnityPlayer.currentActivity.getPackageName());
        return UnityPlayer.currentActivity.getResources().getString(id);
    }

    public static int getResourcesId(String type, String resName) {
        int id = UnityPlayer.currentActivity.getResources().getIdentifier(resName, type, UnityPlayer.currentActivity.getPackageName());
        // 0 means no such resource. It is logged but still returned, so callers must check for 0
        // themselves.
        if (id == 0) {
            GameLog.logError("找不到" + type + "." + resName);
        }
        return id;
    }

    /**
     * 将一个指定的文件转化为一个byte数组
     */
    public static byte[] getBytesFromFile(String pathName) {
        // Stays null when the file cannot be opened or a read fails. Otherwise the file is copied
        // in 1024-byte chunks.
        byte[] out = null;
        try {
            File file = new File(pathName);
            FileInputStream instream = new FileInputStream(file);
            ByteArrayOutputStream outstream = new ByteArrayOutputStream(1024);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = instream.read(buffer)) != -1) {
                outstream.write(buffer, 0, len);
            }
            instream.close();
            outstream.close();
            out = outstream.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return out;
    }


    /**
     * Every top-level value is stored as a string via getString. Numbers keep their text form, and
     * nested objects or arrays become their JSON text: {"a":1,"b":{"c":2}} gives a="1",
     * b="{\"c\":2}". Returns null on malformed JSON.
     */
    public static Bundle parseJsonString2Bundle(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Bundle bundle = new Bundle();
            // 解析jsonObject
            JSONArray keys = jsonObject.names();
            // names() is null for an empty object, so {} yields an empty Bundle rather than an
            // error.
            int count = keys == null ? 0 : keys.length();
            for (int i = 0; i < count; i++) {
                String key = keys.getString(i);// 获得key
                String value = jsonObject.getString(key);//根据key获得value, 要确保value不能在解析为josonObject
                bundle.putString(key, value);
            }
            return bundle;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 用于获取配置在manifest中meta值
     */
    public static String getManifestMeta(Context context, String key) {
        // Non-string metadata is returned through toString, so an integer value comes back as
        // decimal text. The result is null when there is no metadata, the key is absent or the
        // package lookup fails.
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle prop = appInfo.metaData;
            if (prop == null) {
                GameLog.logError("not found meta key = " + key);
                return null;
            }
            Object value = prop.get(key);
            if (value == null) {
                GameLog.logError("not found meta key = " + key);
                return null;
            }
            return value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            GameLog.logError("NameNotFoundException : not found meta key = " + key);
        }

        return null;
    }

    /**
     * The major part is kept as written, and minor and patch are padded to two digits. "1.2.3"
     * becomes "10203", which gives 10203. A minor or patch above 99 adds digits ("1.100.0" gives
     * 110000). Anything other than three parts returns 0, and a non-numeric part throws
     * NumberFormatException.
     */
    public static int getVersionNumber(String versionName) {
        String[] versions = versionName.split("\\.");
        if (versions.length == 3) {
            int minor = Integer.parseInt(versions[1]);
            int patch = Integer.parseInt(versions[2]);
            // Locale.US keeps the padded digits ASCII, so Integer.parseInt can parse them.
            String versionNumberStr = String.format(Locale.US, "%s%02d%02d", versions[0], minor, patch);
            return Integer.parseInt(versionNumberStr);
        }
        return 0;
    }

    public static void writeErrorLog(Context context, String errorcode, String exceptionMessage) {

        // The log lives at <external files>/morning/errorlog. The method returns quietly when
        // external storage gives no directory.
        File path = context.getExternalFilesDir(product);
        if (path == null) {
            System.out.println("writeErrorLog: path is null");
            return;
        }

        if (!path.exists()) {
            path.mkdirs();
        }

        File file = new File(path + "/errorlog");

        // Set only when the file already has content, so entries end up separated by "|^_^|" and
        // the first entry gets no leading separator.
        boolean append = false;
        if (file.exists()) {
            append = file.length() > 0;
        } else {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }


        try {
            // URL-encoding turns newlines in exceptionMessage into %0A, so the later "\n"
            // replacement only affects newlines inside errorcode.
            String message = errorcode + "&additionErrorMsg=" + URLEncoder.encode(exceptionMessage, "UTF-8");

            // The writer always opens in append mode. The append flag only decides whether a
            // separator goes first.
            FileWriter writer = new FileWriter(file, true);
            try {
                if (append) {
                    writer.write("|^_^|");
                }
                writer.write(message.replace("\n", "\\n"));
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * All four preference helpers use a private preference file named after the package and the
     * "morning__" key prefix. commit writes synchronously before returning.
     */
    public static void setIntegerValueToSharedPrefs(Context context, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(product + "__" + key, value);
        editor.commit();
    }

    public static void setStringValueToSharedPrefs(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(product + "__" + key, value);
        editor.commit();
    }

    /**
     * An absent key yields "".
     */
    public static String getStringValueFromSharedPrefs(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sharedPreferences.getString(product + "__" + key, "");
    }

    /**
     * An absent key yields 0.
     */
    public static int getIntegerValueFromSharedPrefs(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sharedPreferences.getInt(product + "__" + key, 0);
    }

    /**
     * When the value from DeviceUtil.getResVersionCode is below the app version code, the stored
     * current resource version code and name are reset to "".
     */
    public static void readGameVersionInfo(Context context) {
        int resVersionCode = DeviceUtil.getResVersionCode(context);
        int apkVersionCode = DeviceUtil.getAppVersionCode(context);

        if (resVersionCode < apkVersionCode) {      // 安装或升级了App

            setStringValueToSharedPrefs(context, "currentResVerCode", "");
            setStringValueToSharedPrefs(context, "currentResVerName", "");
        }
    }

    /**
     * 判断程序是否在运行
     *
     * @param packageName 需要判断程序的包名
     */

    private static boolean isAppRunning(Context context, String packageName) {
        // Scans up to 100 tasks and matches on each task's base activity package. Any exception
        // leaves the result false.
        boolean isAppRunning = false;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // 100表示取的最大的任务数
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
            if (list.size() > 0) {
                for (ActivityManager.RunningTaskInfo info : list) {
                    if (info.baseActivity.getPackageName().equals(packageName)) {
                        isAppRunning = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAppRunning;
    }

    /**
     * 获取应用进程的UID
     *
     * @return 小于0，应用进程不存在，大于0，正常
     */
    private static int getPackageUid(Context context, String packageName) {
        // Succeeds for any installed package and returns its uid. A failed lookup gives -1.
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            if (applicationInfo != null) {
                return applicationInfo.uid;
            }
        } catch (Exception e) {

        }
        return -1;
    }


    /**
     * 判断服务的进程是否存在
     */
    private static boolean isProcessRunning(Context context, int uid) {
        // Scans up to 200 running services for one owned by the given uid. Any exception yields
        // false.
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> runningServiceInfo = activityManager.getRunningServices(200);
            if (runningServiceInfo.size() > 0) {
                for (ActivityManager.RunningServiceInfo appProcess : runningServiceInfo) {
                    if (uid == appProcess.uid) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 获得App的名称
     */
    public static String getAppName(Context context) {
        // Falls back to "" if the label lookup throws.
        String appName = "";
        try {
            PackageManager pManager = context.getPackageManager();
            appName = pManager.getApplicationLabel(context.getApplicationInfo()).toString();
        } catch (Exception ignored) {
        }
        return appName;
    }

    /**
     * 获得App的packageName
     */
    public static String getPackageName(Context context) {
        // Falls back to "" if reading the application info throws.
        String packageName = "";
        try {
            packageName = context.getApplicationInfo().packageName;
        } catch (Exception ignored) {

        }
        return packageName;
    }

    /**
     * True only when the package is installed (uid > 0) and either a task's base activity or a
     * running service belongs to it.
     */
    public static boolean isGameAppRunning(Context context, String packageName) {
        //检查App进程是否存在
        int uid = getPackageUid(context, packageName);
        if (uid > 0) {
            //检查App进程的Activity是否在运行
            boolean appInBackground = isAppRunning(context, packageName);

            //检查App进程的服务Service是否在后台
            boolean serviceInBackground = isProcessRunning(context, uid);

            if (appInBackground || serviceInBackground) {
                return true;
            }
        }

        return false;
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. With needRecycle the bitmap is
     * recycled after compressing and cannot be drawn afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bitmap, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
