/*
 * Robolectric tests for the device features the activity offers to Unity: location with its
 * geocoded address, camera permission, weather, battery, shake and vibration, audio recording,
 * volume and frequency from the audio visualizer, and a web view placed over the game. Each test
 * drives the system shadows directly, by granting permissions, sending sensor events or
 * broadcasts, or feeding waveform and FFT data, and then checks the messages sent to Unity.
 * Permission flows are answered by pressing the dialog button and then calling
 * onRequestPermissionsResult with request code 100 for location or 101 for camera.
 */
package com.melnovo.morning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.melnovo.morning.host.DeviceVisualizer;
import com.melnovo.morning.lib.sdk.RecordingService;
import com.melnovo.morning.lib.utils.GameUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVisualizer;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SensorsTest extends GameTestBase {

    /** The device's geocoder: it knows one address. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * This field is static, so it must be set before the position is asked for, and it keeps
         * its value between tests.
         */
        static Address address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return List.of(address);
        }
    }

    private void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    private void answerPermissions(int requestCode, String[] permissions, int grant) {
        // Every requested permission gets the same result, granted or denied.
        int[] results = new int[permissions.length];
        Arrays.fill(results, grant);
        activity.onRequestPermissionsResult(requestCode, permissions, results);
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void positionWithLocationGranted() throws Exception {
        launch();
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Address address = new Address(Locale.TAIWAN);
        address.setCountryName("Taiwan");
        address.setAdminArea("Taiwan Province");
        address.setLocality("Taipei");
        address.setSubLocality("Xinyi");
        DeviceGeocoder.address = address;

        // The position is asked for before the fix is simulated, so the location listener must be
        // registered first. The message is then checked field by field against its "&"-separated
        // parts, so the order of the fields does not matter.
        activity.getLocalPostion();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.033);
        fix.setLongitude(121.565);
        shadowOf(locationManager).simulateLocation(fix);
        idle();

        String position = unity("HandleLocalPostion").get(0);
        for (String field : new String[]{"permission=1", "latitude=25.033", "longitude=121.565", "country=Taiwan", "province=Taiwan Province",
                "city=Taipei", "district=Xinyi"}) {
            assertTrue(position, Arrays.asList(position.split("&")).contains(field));
        }
    }

    @Test
    public void positionWithoutPermissionAsksThenReportsDenial() throws Exception {
        launch();
        activity.getLocalPostion();
        AlertDialog dialog = latestAlert();
        assertEquals("需要定位权限才能获取所在城市", shadowOf(dialog).getMessage().toString());
        // The positive button requests the permissions, and denying them reports permission=0. On
        // the second request the negative button declines at the dialog, and that also reports
        // permission=0.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        answerPermissions(100, asked, PackageManager.PERMISSION_DENIED);

        activity.getLocalPostion();
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(List.of("permission=0", "permission=0"), unity("HandleLocalPostion"));
    }

    @Test
    public void cameraPowerGrantedOrDenied() throws Exception {
        launch();
        activity.bCameraPower();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The camera is denied first and reports false. After it is granted, bCameraPower reports
        // true with no dialog.
        answerPermissions(101, new String[]{Manifest.permission.CAMERA}, PackageManager.PERMISSION_DENIED);

        grant(Manifest.permission.CAMERA);
        activity.bCameraPower();
        assertEquals(List.of("bCamereOpen=false", "bCamereOpen=true"), unity("HandleCameraPower"));
    }

    @Test
    public void weatherFromTheWeatherService() throws Exception {
        launch();
        activity.getWeather("Taipei");
        settle();
        activity.getWeather("Atlantis");
        settle();
        activity.getWeather("");
        settle();
        // Only "Taipei" succeeds. An unknown city, an empty name and a stopped server each give
        // result=0.
        server.stop();
        activity.getWeather("Taipei");
        settle();

        List<String> weather = unity("HandleWeather");
        List<String> first = Arrays.asList(weather.get(0).split("&"));
        assertTrue(weather.get(0), first.containsAll(List.of("result=1", "city=Taipei", "temperature=26", "weather=sunny")));
        assertEquals(List.of("result=0", "result=0", "result=0"), weather.subList(1, 4));
    }

    @Test
    public void batteryLevelWhileRegistered() throws Exception {
        launch();
        activity.registerBatteryReceiver();
        // Level 40 of scale 100 gives "level=40".
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
        idle();
        // unregisterBatteryReceiver is called twice and must not throw. The broadcast after it
        // must add no message.
        activity.unregisterBatteryReceiver();
        activity.unregisterBatteryReceiver();
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 100));
        idle();
        assertEquals(List.of("level=40"), unity("HandleBattery"));
    }

    @Test
    public void shakeSensorAndVibration() throws Exception {
        launch();
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        activity.sensorStartingLisener();

        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        // The sleeps space the samples out in real time. A change of 0.2 is not a shake, but a
        // jump of 200 is: it reports to Unity and vibrates with the pattern {800, 1000}.
        Thread.sleep(80);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0.2f, 0, 9.8f}).build());
        assertTrue("a slow change is no shake", unity("GetSensorMessagerForJavac").isEmpty());
        Thread.sleep(80);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{200, 0, 9.8f}).build());
        assertEquals(List.of("isStartSensor=true"), unity("GetSensorMessagerForJavac"));
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[]{800, 1000}, shadowOf(vibrator).getPattern());

        activity.sensorStopLisener();
        assertEquals("isStopSensor=true", unity("GetSensorMessagerForJavac").get(1));

        // startShaking vibrates once for the given number of milliseconds.
        activity.startShaking(500);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void recordingServiceRunsBetweenStartAndFinish() throws Exception {
        launch();
        activity.startRecording();
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(RecordingService.class.getName(), started.getComponent().getClassName());
        // The service is started here by hand, since the activity only asks for it to start. Once
        // it runs, the recording file is placed in the app's files directory.
        ServiceController<RecordingService> service = Robolectric.buildService(RecordingService.class, started).create().startCommand(0, 1);
        assertEquals(activity.getFilesDir(), GameUtil.file.getParentFile());

        activity.finishRecording();
        assertEquals(RecordingService.class.getName(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        Files.write(GameUtil.file.toPath(), new byte[]{1, 2, 3});
        // The first finishRecording finds no file and reports false. After bytes are written to
        // the same path, the second reports true.
        activity.finishRecording();
        assertEquals(List.of("existsFile=false", "existsFile=true"), unity("GetValueForJavaFunc"));
    }

    @Test
    @Config(shadows = DeviceVisualizer.class)
    public void volumeFromTheWaveform() throws Exception {
        launch();
        activity.getCurrentAndriodVolume();
        // The visualizer and the player are private fields of the activity, so they are read by
        // reflection.
        Visualizer visualizer = (Visualizer) getField(activity, "visualizer");
        shadowOf(visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                // A waveform with every sample set to 10 gives a volume of 20.
                Arrays.fill(waveform, (byte) 10);
                return Visualizer.SUCCESS;
            }
        });
        shadowOf(visualizer).triggerDataCapture();
        assertEquals(20, activity.getcurrentVolume());

        MediaPlayer player = (MediaPlayer) getField(activity, "mMediaPlayer");
        shadowOf(player).setState(ShadowMediaPlayer.State.STARTED);
        shadowOf(visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getSamplingRate() {
                // The sampling rate is given in millihertz, so 44100000 means 44100 Hz.
                return 44100000;  // millihertz
            }

            @Override
            public int getFft(byte[] fft) {
                // Visualizer FFT data keeps bin k's real part at index 2k, so index 20 is bin 10.
                // Its frequency is 10 × 44100 / 1024 ≈ 430.7 Hz, which gives 430.
                fft[20] = 100;  // bin 10 of 1024 samples
                return Visualizer.SUCCESS;
            }
        });
        shadowOf(visualizer).triggerDataCapture();
        assertEquals(430, activity.currentFrequency());

        // Turning the visualizer off releases both the player, whose state becomes END, and the
        // visualizer, so getEnabled then throws. It is turned back on at the end.
        activity.setVisualizerAble(false);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertThrows("released", IllegalStateException.class, visualizer::getEnabled);
        activity.setVisualizerAble(true);
    }

    @Test
    public void webViewOpensOverTheGameAndCloses() throws Exception {
        launch();
        activity.openWebView("https://notice.example/", 10, 20, 300, 400);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The web view is the last child added to the content view. The four arguments become the
        // left and top margins and the width and height.
        WebView webView = (WebView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("https://notice.example/", shadowOf(webView).getLastLoadedUrl());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
        assertEquals(List.of(10, 20, 300, 400), List.of(params.leftMargin, params.topMargin, params.width, params.height));

        activity.closeWebView();
        assertNull(webView.getParent());
    }
}
