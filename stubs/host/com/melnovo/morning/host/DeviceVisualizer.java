// Stand-in for the device's audio capture: a Robolectric shadow of Visualizer whose capture sizes
// range from 128 to 1024, as a phone's do (Robolectric answers null for the native range).
// UnityHost and the tests install it with @Config(shadows = DeviceVisualizer.class).
package com.melnovo.morning.host;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class DeviceVisualizer extends ShadowVisualizer {
    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }
}
