package data;

import org.json.JSONObject;

/** The configuration that the banner and the preference center take their texts from. */
public class SettingsStore {
    private static final SettingsStore INSTANCE = new SettingsStore();
    /**
     * Empty until replaced, so screens find no section and keep the layout's texts.
     */
    public JSONObject settings = new JSONObject();

    public static SettingsStore getInstance() {
        return INSTANCE;
    }
}
