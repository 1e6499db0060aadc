/*
 * Holds one process-wide handle to the SDK's SharedPreferences. initialize must run before
 * SdkConfigManager or SdkSingleton read it, because preferences stays null until then.
 */
package data;

import android.content.Context;
import android.content.SharedPreferences;

import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;

/** Opens the SDK's storage, which SdkConfigManager and SdkSingleton read. */
public class SdkInitializer {
    private static final SdkInitializer INSTANCE = new SdkInitializer();
    public SharedPreferences preferences;

    public static SdkInitializer getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        preferences = context.getSharedPreferences(OTPublishersHeadlessSDK.PREFERENCES, 0);
    }
}
