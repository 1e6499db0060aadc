package data;

import android.content.Context;

import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;

/** The SDK's state shared by all callers: the consent label saved last, or null. */
public class SdkSingleton {
    public static SdkSingleton instance;
    public String consent;

    public void initialize(Context context) {
        // Needs SdkInitializer.initialize first. The value is null when no consent is saved.
        consent = SdkInitializer.getInstance().preferences.getString(OTPublishersHeadlessSDK.CONSENT, null);
    }
}
