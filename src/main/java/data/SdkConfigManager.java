package data;

import android.content.Context;

import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;

import org.json.JSONException;
import org.json.JSONObject;

/** Loads the configuration JSON that the app stored in the SDK's storage. */
public class SdkConfigManager {
    private static final SdkConfigManager INSTANCE = new SdkConfigManager();
    public String configuration;

    public static SdkConfigManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        // Needs SdkInitializer.initialize first, or preferences is null. A missing key gives "{}",
        // an empty object. A non-string value under the key throws ClassCastException.
        configuration = SdkInitializer.getInstance().preferences.getString(OTPublishersHeadlessSDK.CONFIGURATION, "{}");
    }

    /** The stored configuration, empty when none is stored; a stored text that isn't JSON throws. */
    public JSONObject getConfig(Context context) throws JSONException {
        // The text is parsed anew on each call, so each caller gets its own object.
        return new JSONObject(configuration);
    }
}
