package com.onetrust.otpublishers.headless.Internal.Log;

import android.util.Log;

public class OTLogger {
    /** Writes message to the Android log at level (Log.DEBUG, Log.ERROR, ...). */
    public static void log(String tag, int level, String message) {
        // level must be one of the Log priority constants, from Log.VERBOSE (2) to Log.ASSERT (7).
        Log.println(level, tag, message);
    }
}
