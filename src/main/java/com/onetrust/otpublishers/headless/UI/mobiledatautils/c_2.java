package com.onetrust.otpublishers.headless.UI.mobiledatautils;

import android.content.Context;

public class c_2 {
    /** True when the app configuration holds key. */
    public static boolean a(Context context, String key) {
        return context.getSharedPreferences(com.onetrust.otpublishers.headless.Internal.c_2.APP_CONFIGURATION, 0).contains(key);
    }
}
