package com.onetrust.otpublishers.headless.Internal.Helper;

import com.onetrust.otpublishers.headless.Internal.Log.OTLogger;

public class f {
    /** Logs the message in builder followed by the exception's message. */
    public static void a(Exception exception, StringBuilder builder, String tag, int level) {
        OTLogger.a(tag, level, builder.append(exception.getMessage()).toString());
    }
}
