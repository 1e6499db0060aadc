package com.onetrust.otpublishers.headless.Internal;

import android.content.Context;

public class SdkUtils {
    /**
     * Storage of the app's UI settings, read by isFullScreenTheme and MobileDataUtils.
     */
    public static final String APP_CONFIGURATION = "com.onetrust.otpublishers.headless.preferenceOT_SDK_APP_CONFIGURATION";

    /** True for a null or empty value. */
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** True when the app configuration asks for the full-screen AppCompat Light NoActionBar theme. */
    public static boolean isFullScreenTheme(Context context) {
        // Mode 0 is MODE_PRIVATE. A missing key gives null, so the constant comes first and a
        // missing theme reads as false.
        return "OT_THEME_APP_COMPACT_LIGHT_NO_ACTION_BAR_LANDSCAPE_FULL_SCREEN".equals(
                context.getSharedPreferences(APP_CONFIGURATION, 0).getString("OT_UX_SDK_THEME", null));
    }
}
