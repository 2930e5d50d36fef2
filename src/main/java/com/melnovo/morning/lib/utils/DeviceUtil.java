/*
 * Gathers device, app, network, storage and memory facts for the game, and keeps a few values
 * between runs. Most kept values go through GameUtil's shared-preference helpers, where an empty
 * string means unset, while one JSON file under external storage is read and written through
 * FileUtils. Lookups that need a permission or may fail mostly return "" instead of throwing,
 * while the package lookup and the MD5 turn failures into IllegalStateException.
 */
package com.melnovo.morning.lib.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Enumeration;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息工具
 */
public class DeviceUtil {
    /** Kept beside Installation's files under external storage. */
    private static final String LOCAL_FILE_INFO = ".morning_public_config/LOCALFILEINFO";

    /**
     * Looks up the app's own package; NameNotFoundException is rethrown unchecked, so callers need
     * no catch.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int getAppVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static String getAppVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /** The resource version the game stored, the app's version while none is stored. */
    public static int getResVersionCode(Context context) {
        String code = GameUtil.getStringValueFromSharedPrefs(context, "currentResVerCode");
        // An empty preference means unset; a stored value that is not a number makes parseInt
        // throw NumberFormatException.
        return code.length() > 0 ? Integer.parseInt(code) : getAppVersionCode(context);
    }

    public static String getResVersionName(Context context) {
        String name = GameUtil.getStringValueFromSharedPrefs(context, "currentResVerName");
        // Same fallback as the code: with no stored name, the app's version name is used.
        return name.length() > 0 ? name : getAppVersionName(context);
    }

    /** True until the first call has recorded the start. */
    public static boolean isFirstStart(Context context) {
        // Any non-empty stored value counts as recorded.
        if (GameUtil.getStringValueFromSharedPrefs(context, "firstStartup").length() > 0) {
            return false;
        }
        // The value is written before true is returned, so only the first call sees true until the
        // app's stored data is cleared.
        GameUtil.setStringValueToSharedPrefs(context, "firstStartup", "1");
        return true;
    }

    /** The first non-loopback IPv4 address, "" without one. */
    public static String getLocalIpAddress() {
        try {
            // Interfaces and addresses are walked in the order the platform gives them, and the
            // first match wins; a null interface list makes Collections.list throw, and the catch
            // turns that into "".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // A four-byte address is IPv4, so IPv6 addresses are skipped.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            GameLog.logWarning("getLocalIpAddress: " + e);
        }
        return "";
    }

    /** wlan0's hardware address, "" when unknown. */
    public static String getDeviceMacAddress(Context context) {
        try {
            // A missing wlan0, or one with no hardware address, gives "".
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder text = new StringBuilder();
            for (byte b : mac) {
                // Each byte becomes two lower-case hex digits, joined by colons: the bytes 0x0a
                // and 0xff give "0a:ff".
                text.append(text.length() > 0 ? ":" : "").append(String.format("%02x", b));
            }
            return text.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network the result is null, which the callers
        // below treat as offline.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static String getDeviceNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // The type name of the active network, such as "WIFI" or "MOBILE".
        return info == null ? "" : info.getTypeName();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // The active network must also be connected; one that is still connecting gives false.
        return info != null && info.isConnected();
    }

    public static void gotoDeviceNetworkSetting(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    private static TelephonyManager getTelephony(Context context) {
        // Without READ_PHONE_STATE no telephony manager is returned, so each phone lookup below
        // gives "" instead of failing.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String getProvidersName(Context context) {
        TelephonyManager tm = getTelephony(context);
        return tm == null ? "" : orEmpty(tm.getSimOperatorName());
    }

    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = getTelephony(context);
            return tm == null ? "" : orEmpty(tm.getDeviceId());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getSimSerialNumber(Context context) {
        try {
            TelephonyManager tm = getTelephony(context);
            return tm == null ? "" : orEmpty(tm.getSimSerialNumber());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getAndroidID(Context context) {
        // ANDROID_ID can be null, and orEmpty turns that into "".
        return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /** "<width>x<height>" of the real display. */
    public static String getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes the system bars, unlike getMetrics.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    /** RAM in MB. */
    public static int getTotalMemorySize(Context context) {
        // totalMem is in bytes and toFileSize turns it into whole MB: 3,221,225,472 bytes gives
        // 3072.
        return toFileSize(getMemoryInfo(context).totalMem);
    }

    public static int getAvailableMemory(Context context) {
        return toFileSize(getMemoryInfo(context).availMem);
    }

    /** A random UUID made once and kept. */
    public static String getUUID(Context context) {
        // Made on the first call and stored; the same value comes back until the app's preferences
        // are cleared.
        String uuid = GameUtil.getStringValueFromSharedPrefs(context, "uuid");
        if (uuid.length() == 0) {
            uuid = UUID.randomUUID().toString();
            GameUtil.setStringValueToSharedPrefs(context, "uuid", uuid);
        }
        return uuid;
    }

    /** Bytes of the data partition. */
    public static long getTotalInternalBlockSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Block count and block size are both long, so partitions larger than the int range give
        // correct totals.
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public static long getAvailableInternalBlockSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static boolean isSdcardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Bytes of external storage, -1 without it. */
    public static long sdCardTotal() {
        if (!isSdcardExist()) {
            // -1 marks missing storage, so callers can tell it apart from a real size.
            return -1;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public static long sdCardFree() {
        if (!isSdcardExist()) {
            // -1 without storage, so it can be told apart from a full card, which gives 0.
            return -1;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /** Bytes to whole MB. */
    public static int toFileSize(long bytes) {
        // Integer division drops the remainder: 1,572,864 bytes (1.5 MB) gives 1.
        return (int) (bytes / (1024 * 1024));
    }

    /** Unpacks every entry of a zip file under location, making its folders. */
    public static void unzip(String zipFile, String location) throws IOException {
        // Entry names are used as paths under location, and the zip is closed in finally even when
        // a copy throws.
        ZipFile zip = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(location, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are made for each file because the zip may list a folder's entry
                // after its files, or not at all.
                target.getParentFile().mkdirs();
                // FileUtils.copy closes both streams.
                FileUtils.copy(zip.getInputStream(entry), new FileOutputStream(target));
            }
        } finally {
            zip.close();
        }
    }

    /** The kept JSON object of keys and values as text, "" before any set. */
    public static String getLocalFileInfo(Context context) {
        try {
            // The path is relative to the external storage root; a missing file throws
            // FileNotFoundException, which is an IOException, so the result is "".
            return new FileUtils().readSDFile(LOCAL_FILE_INFO);
        } catch (IOException e) {
            return "";
        }
    }

    public static void setLocalFileInfo(Context context, String key, String value) {
        FileUtils fileUtils = new FileUtils();
        try {
            // Reads the stored JSON, merges one key and writes it back, so other keys are kept and
            // a repeated key takes the new value.
            String text = getLocalFileInfo(context);
            // Text that is not JSON makes the constructor throw JSONException, which is logged,
            // and nothing is written.
            JSONObject info = text.length() > 0 ? new JSONObject(text) : new JSONObject();
            info.put(key, value);
            // Makes .morning_public_config under the storage root first, because FileOutputStream
            // does not create folders.
            fileUtils.creatSDDir(new File(LOCAL_FILE_INFO).getParent());
            fileUtils.write2SDFromString(LOCAL_FILE_INFO, info.toString());
        } catch (JSONException e) {
            GameLog.logError("setLocalFileInfo: " + e);
        }
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    /** Build's fields joined, for the device id when there is no IMEI. */
    public static String getBuildInfo() {
        // The twelve fields are joined with no separator, so the result changes if any one of them
        // changes.
        return Build.BOARD + Build.BRAND + Build.DEVICE + Build.DISPLAY + Build.HOST + Build.ID + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT + Build.TAGS + Build.TYPE + Build.USER;
    }

    /** MD5 of the text's UTF-8 bytes, in lower-case hex. */
    public static String getMD5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // %032x keeps the leading zeros, so a digest that begins with a zero byte still gives
            // 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Any failure, such as a null text, is rethrown as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
