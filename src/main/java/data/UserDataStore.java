/*
 * Keeps one shared instance whose initialize turns the arrays under "iab" and "google" in userData
 * into name lists in vendors. userData must be set before that call, and each call replaces both
 * lists.
 */
package data;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The configuration in userData and the vendor names of each list ("iab", "google") taken from it. */
public class UserDataStore {
    private static final UserDataStore INSTANCE = new UserDataStore();
    public JSONObject userData = new JSONObject();
    public final Map<String, List<String>> vendors = new HashMap<>();

    public static UserDataStore getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        for (String mode : new String[] {"iab", "google"}) {
            List<String> names = new ArrayList<>();
            JSONArray list = userData.optJSONArray(mode);
            // A missing or non-array key leaves an empty list, so after initialize both modes have
            // an entry; {"iab": ["A", "B"]} gives iab = [A, B] and google = [].
            for (int i = 0; list != null && i < list.length(); i++) {
                names.add(list.optString(i));
            }
            vendors.put(mode, names);
        }
    }
}
