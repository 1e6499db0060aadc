package com.onetrust.otpublishers.headless.Internal.Helper;

import com.onetrust.otpublishers.headless.Internal.Log.OTLogger;

public class ExceptionLogger {
    /** Logs the message in builder followed by the exception's message. */
    public static void log(Exception exception, StringBuilder builder, String tag, int level) {
        // The message is appended to the caller's builder, so that builder keeps it. A null
        // exception message adds the text null.
        OTLogger.log(tag, level, builder.append(exception.getMessage()).toString());
    }
}
