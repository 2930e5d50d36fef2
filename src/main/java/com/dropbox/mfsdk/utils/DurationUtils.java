package com.dropbox.mfsdk.utils;

import java.util.Locale;

public class DurationUtils {
    /**
     * "mm:ss" under an hour, "h:mm:ss" from an hour on: 75 gives "01:15", 3725 gives "1:02:05".
     */
    public static String formatDuration(long seconds) {
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
