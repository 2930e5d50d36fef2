/*
 * Detects shake gestures from the device accelerometer and notifies one registered listener. A
 * caller sets the listener, calls start to register for accelerometer events, and calls stop to
 * unregister. Each accepted event is compared with the previous accepted reading; if the change
 * per elapsed time is large enough, the listener fires.
 */
package com.melnovo.morning.lib.sdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class SensorManagerHelper implements SensorEventListener {
    private SensorManager sensorManager;
    private Sensor sensor;
    private Context context;
    private long lastUpdateTime;
    /**
     * Shake trigger on the scaled speed computed in onSensorChanged.
     */
    private final int SPEED_THRESHOLD = 5000;
    /**
     * Minimum gap in milliseconds between processed events; events arriving sooner are dropped.
     */
    private final int UPDATE_INTERVAL_TIME = 50;
    private float lastX;
    private float lastY;
    private float lastZ;


    public SensorManagerHelper(Context context) {
        super();
        this.context = context;
    }

    public void start() {
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            this.sensor = sensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        // With no accelerometer, nothing is registered and no shake is ever reported.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        // sensorManager is assigned only in start, so start must run before stop.
        sensorManager.unregisterListener(this);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    public interface OnShakeListener {
        public void onShake();
    }

    private OnShakeListener onShakeListener = null;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.e("PENGTAO", sensor.toString());
        Log.e("PENGTAO", accuracy + "");
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentUpdateTime = System.currentTimeMillis();
        // On the first event lastUpdateTime is 0, so the interval is the full epoch time and the
        // speed comes out near zero.
        long timeInterval = currentUpdateTime - lastUpdateTime;
        if (timeInterval < UPDATE_INTERVAL_TIME)
            return;
        lastUpdateTime = currentUpdateTime;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;
        // Magnitude of the change in acceleration divided by elapsed milliseconds, times 10000;
        // e.g. deltas (15, 20, 0) give 25, and over 50 ms that is 25 / 50 * 10000 = 5000, which
        // just reaches the threshold.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
                * deltaZ)
                / timeInterval * 10000;
        if (speed >= SPEED_THRESHOLD) {
            // The listener is called without a null check, so setOnShakeListener must be called
            // before start.
            onShakeListener.onShake();
        }

    }

}
