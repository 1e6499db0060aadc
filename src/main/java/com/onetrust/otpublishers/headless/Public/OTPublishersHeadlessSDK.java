package com.onetrust.otpublishers.headless.Public;

import android.content.Context;

import data.UserDataStore;

public class OTPublishersHeadlessSDK {
    /** The SDK's storage: the app's configuration under CONFIGURATION, the saved consent under CONSENT. */
    public static final String PREFERENCES = "com.onetrust.otpublishers.headless.preferenceOT_SDK_DATA";
    public static final String CONFIGURATION = "OT_SDK_CONFIGURATION";
    public static final String CONSENT = "OT_CONSENT";

    private final Context context;

    public OTPublishersHeadlessSDK(Context context) {
        this.context = context;
    }

    public void saveConsent(String label) {
        // commit writes before returning, so a fresh read sees the label. SdkSingleton.consent
        // changes only at its next initialize. A null label removes the key.
        context.getSharedPreferences(PREFERENCES, 0).edit().putString(CONSENT, label).commit();
    }

    /** The vendor lists, by mode. */
    public UserDataStore getOtVendorUtils() {
        // This is the one shared store, so every SDK object sees the same lists.
        return UserDataStore.getInstance();
    }
}
