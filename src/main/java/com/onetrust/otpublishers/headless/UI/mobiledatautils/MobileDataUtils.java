/*
 * Reports whether the app configuration storage, the SharedPreferences file named by
 * SdkUtils.APP_CONFIGURATION, holds a key, whatever its stored value.
 */
package com.onetrust.otpublishers.headless.UI.mobiledatautils;

import android.content.Context;

import com.onetrust.otpublishers.headless.Internal.SdkUtils;

public class MobileDataUtils {
    /** True when the app configuration holds key. */
    public static boolean hasAppConfiguration(Context context, String key) {
        return context.getSharedPreferences(SdkUtils.APP_CONFIGURATION, 0).contains(key);
    }
}
