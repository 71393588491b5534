/*
 * Sends debug messages to Logcat at the debug level.
 */
package utils;

import android.util.Log;

public final class DebugLog {
    private DebugLog() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
