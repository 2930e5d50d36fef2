/*
 * Robolectric tests of MainGameActivity's device-facing methods, built on GameTestBase. They cover
 * install UUID persistence and recovery, version values, first-start detection, memory and storage
 * figures, and preferences. They also cover zip extraction with its Unity result messages, asset
 * and OBB lookup, media scanning, and the tips, no-network and waiting dialogs. Each test launches
 * the activity first, then checks return values, files, broadcasts, dialogs, or the Unity messages
 * recorded in the log. Storage figures come from ShadowStatFs registrations made inside the test,
 * so the expected numbers follow directly from the block counts passed.
 */
package com.melnovo.morning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DeviceTest extends GameTestBase {
    /**
     * At 4096 bytes a block, 256 blocks make one MiB, so n * MB_BLOCKS registers n MiB.
     */
    private static final int MB_BLOCKS = 256;  // ShadowStatFs blocks are 4096 bytes

    @Test
    public void uuidIsKeptAndRestoredFromItsFiles() throws Exception {
        launch();
        String uuid = activity.getUUID();
        // The expected format is 32 lowercase hex digits, an asterisk, five lowercase letters and
        // 13 digits.
        assertTrue(uuid, uuid.matches("[0-9a-f]{32}\\*[a-z]{5}\\d{13}"));
        // A second call returns the stored value rather than a new one.
        assertEquals(uuid, activity.getUUID());

        // With the preference cleared, the same value is recovered from a copy kept on external
        // storage.
        activity.getSharedPreferences("INSTALLATION", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals(uuid, activity.getUUID());

        activity.getSharedPreferences("INSTALLATION", Context.MODE_PRIVATE).edit().clear().commit();
        // This deletes the main external copy and leaves only 20 characters in the other file, so
        // no copy matches the full format.
        File external = Environment.getExternalStorageDirectory();
        assertTrue(new File(external, ".morning_public_config/INSTALLATION").delete());
        Files.write(new File(external, ".shujuhui_morning_public_sdk/INSTALLATION.ini").toPath(), uuid.substring(0, 20).getBytes(StandardCharsets.UTF_8));
        String restored = activity.getUUID();
        // The truncated text is not accepted; the activity returns a value in the full format.
        assertTrue("a truncated copy is passed over: " + restored, restored.matches("[0-9a-f]{32}\\*[a-z]{5}\\d{13}"));
        // The replacement is stored, so the next call repeats it.
        assertEquals(restored, activity.getUUID());
    }

    @Test
    public void versionsAndFirstStartup() throws Exception {
        launch();
        // With no stored override, the resource version equals the package's version code and
        // name.
        assertEquals(94598, activity.getResVersionCode());
        assertEquals("2.7.18", activity.getResVersionName());
        // Stored currentResVerCode and currentResVerName override only the resource version; the
        // app version still comes from the package.
        activity.setStringValueToSharedPrefs("currentResVerCode", "94600");
        activity.setStringValueToSharedPrefs("currentResVerName", "2.7.20");
        assertEquals(94600, activity.getResVersionCode());
        assertEquals("2.7.20", activity.getResVersionName());
        assertEquals(94598, activity.getAppVersionCode());
        assertEquals("2.7.18", activity.getAppVersionName());

        // The first call reports true and records that it has run; the next call reports false.
        assertTrue(activity.getIsFirstStartup());
        assertFalse(activity.getIsFirstStartup());
    }

    @Test
    public void deviceFiguresMatchTheDevice() throws Exception {
        launch();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Memory is set in bytes and reported in MiB: 4096 MiB total and 1024 MiB available.
        memory.totalMem = 4096L * 1024 * 1024;
        memory.availMem = 1024L * 1024 * 1024;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The arguments are path, total, free and available blocks. Internal storage expects 64
        // total and 8, not 16, so the available figure uses available blocks rather than free
        // ones; external storage follows the same rule with 32 and 2.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 64 * MB_BLOCKS, 16 * MB_BLOCKS, 8 * MB_BLOCKS);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 32 * MB_BLOCKS, 4 * MB_BLOCKS, 2 * MB_BLOCKS);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        assertEquals(metrics.widthPixels + "x" + metrics.heightPixels, activity.getScreenSize());
        assertEquals(Build.MODEL, activity.getDeviceModel());
        assertEquals(Build.MANUFACTURER, activity.getDeviceManufacturer());
        assertEquals(4096, activity.getDeviceTotalMemorySize());
        assertEquals(1024, activity.getDeviceAvailableMemorySize());
        assertEquals(64, activity.getTotalInternalBlockSize());
        assertEquals(8, activity.getAvailableInternalBlockSize());
        assertEquals(1, activity.isExistSDCard());
        assertEquals(32, activity.getTotalSDCardBlockSize());
        assertEquals(2, activity.getAvailableSDCardBlockSize());
        // No display cutout is simulated, so the height is 0.
        assertEquals(0, activity.getNotchHeight());
        assertEquals(Build.VERSION.RELEASE, activity.getDeviceSystemVersion());
        // The network type is the active network's type name as reported by ConnectivityManager.
        assertEquals(((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getTypeName(),
                activity.getDeviceNetworkType());
        // The pattern accepts either an empty string or a dotted IPv4 address.
        assertTrue(activity.getLocalIpAddress().matches("|\\d+\\.\\d+\\.\\d+\\.\\d+"));
        // Without the READ_PHONE_STATE permission, the IMEI is an empty string rather than an
        // error.
        assertEquals("without the phone permission", "", activity.getIMEI());
        // Once the permission is granted, the provider name is the SIM operator name set on the
        // shadow.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("Chunghwa");
        assertEquals("Chunghwa", activity.getProvidersName());
        // With no push access id configured, both calls return error defaults; the token is the
        // access id text followed by __null.
        assertEquals("errorXgAccessId", activity.getXgAccessId());
        assertEquals("errorXgAccessId__null", activity.getXingeToken());
        assertEquals("com.hermes.gp.sn", activity.getPackageName());
        // In this setup the channel id equals the package name.
        assertEquals("com.hermes.gp.sn", activity.getChannelId());
        assertEquals("晨光", activity.getGameName());

        // With external storage removed, the SD card check and the SD card size both report 0,
        // regardless of the registered stats.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(0, activity.isExistSDCard());
        assertEquals(0, activity.getTotalSDCardBlockSize());
    }

    @Test
    public void preferencesAndLocalFileInfo() throws Exception {
        launch();
        activity.setStringValueToSharedPrefs("k", "v");
        assertEquals("v", activity.getStringValueFromSharedPrefs("k"));

        // Local file info starts as an empty string. Each set adds one key to a JSON object
        // without dropping the keys set before it.
        assertEquals("", activity.getLocalFileInfo());
        activity.setLocalFileInfo("a", "1");
        activity.setLocalFileInfo("b", "2");
        JSONObject info = new JSONObject(activity.getLocalFileInfo());
        assertEquals("1", info.getString("a"));
        assertEquals("2", info.getString("b"));
    }

    /**
     * Builds a zip in the cache dir. Names ending in / become directory entries with no data;
     * every other entry holds "data of <name>", so the extracted contents can be checked.
     */
    private File zip(String name, String... entries) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                if (!entry.endsWith("/")) {
                    out.write(("data of " + entry).getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return file;
    }

    @Test
    public void extractFileUnpacksOrReportsTheError() throws Exception {
        launch();
        // 512 MiB available on external storage, unlike the 10 MiB in the low-space test, lets
        // extraction go ahead.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024 * MB_BLOCKS, 512 * MB_BLOCKS, 512 * MB_BLOCKS);
        File location = new File(activity.getFilesDir(), "res");
        activity.extractFile(zip("res.zip", "lua/", "lua/main.lua", "cfg.json").getPath(), location.getPath());
        // settle runs before the extracted files are read, so work started by extractFile has
        // finished.
        settle();
        assertEquals("data of lua/main.lua", new String(Files.readAllBytes(new File(location, "lua/main.lua").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(location, "cfg.json").isFile());

        File notZip = new File(activity.getCacheDir(), "bad.zip");
        Files.write(notZip.toPath(), "plain text".getBytes(StandardCharsets.UTF_8));
        activity.extractFile(notZip.getPath(), location.getPath());
        settle();
        List<String> results = unity("HandleUnzipResult");
        // Success reports result=0. The plain-text file reports the exception text, which starts
        // with the ZipException class name.
        assertEquals("result=0", results.get(0));
        assertTrue(results.get(1), results.get(1).startsWith("result=java.util.zip.ZipException"));
    }

    @Test
    public void extractFileWithoutSpaceShowsTheSpaceTips() throws Exception {
        launch();
        // With only 10 MiB available, the outcome is the low-space alert and no HandleUnzipResult
        // message, even though /none.zip does not exist.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024 * MB_BLOCKS, 10 * MB_BLOCKS, 10 * MB_BLOCKS);
        activity.extractFile("/none.zip", activity.getFilesDir().getPath());
        settle();
        AlertDialog dialog = latestAlert();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("存储空间不足"));
        assertTrue(unity("HandleUnzipResult").isEmpty());
    }

    @Test
    public void assetsObbAndCameraFiles() throws Exception {
        launch();
        File dest = new File(Environment.getExternalStorageDirectory(), "pub/Config.json");
        activity.copyFileToExternalStoragePublic("config/Config.json", dest.getPath());
        // The asset is copied byte for byte to the external path, creating the pub folder if
        // needed.
        assertArrayEquals(activity.getAssets().open("config/Config.json").readAllBytes(), Files.readAllBytes(dest.toPath()));
        assertTrue(activity.checkFileExistInAsset("config/Config.json"));
        assertFalse(activity.checkFileExistInAsset("config/none.json"));

        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.hermes.gp.sn");
        obbDir.mkdirs();
        // The OBB is named main.<versionCode>.<package>.obb and holds its files under assets/. A
        // newly built activity finds it, and from then on lookups go only to the OBB.
        zip("main.obb", "assets/video/intro.mp4").renameTo(new File(obbDir, "main.94598.com.hermes.gp.sn.obb"));
        MainGameActivity withObb = Robolectric.buildActivity(MainGameActivity.class).setup().get();
        assertTrue(withObb.checkFileExistInAsset("video/intro.mp4"));
        assertFalse("with an OBB the APK's assets are not searched", withObb.checkFileExistInAsset("config/Config.json"));

        // The camera dir is the app's external files dir.
        assertEquals(activity.getExternalFilesDir(null).getPath(), activity.getExternalCameraDir());
        activity.updateCameraShow(dest.getPath());
        settle();
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        assertEquals("file://" + dest.getAbsolutePath(), scan.getDataString());
    }

    @Test
    public void tipsDialogAnswersWithItsButtons() throws Exception {
        launch();
        // Empty title and button texts fall back to the defaults 提示, 确定 and 取消.
        activity.showAndroidTips("", "msg", "", "");
        AlertDialog dialog = latestAlert();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The positive button sends result=1 to HandleClickDeviceTips, and the negative button
        // sends result=0.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        activity.showAndroidTips("Update", "msg", "Yes", "No");
        dialog = latestAlert();
        assertEquals("Update", shadowOf(dialog).getTitle().toString());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle runs the posted click handling so that the Unity messages are recorded.
        idle();
        assertEquals(List.of("result=1", "result=0"), unity("HandleClickDeviceTips"));
    }

    @Test
    public void noNetworkDialogAndWaitingDialog() throws Exception {
        launch();
        // With an active network the check passes. After the network is set to null, the call with
        // true returns false and shows the no-network alert.
        assertTrue(activity.isNetworkConnected(false));
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(activity.isNetworkConnected(true));
        assertEquals("网络未连接，请检查网络设置", shadowOf(latestAlert()).getMessage().toString());

        // startWaiting shows a dialog and stopWaiting dismisses it.
        activity.startWaiting();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        activity.stopWaiting();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void waitingShownTwiceClosesWithOneStop() throws Exception {
        launch();
        // After two starts, a single stop must leave no shown dialog still open.
        activity.startWaiting();
        activity.startWaiting();
        activity.stopWaiting();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
