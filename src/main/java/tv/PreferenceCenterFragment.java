/*
 * Builds the preference center through BannerFragment.screen, taking its title and text from the
 * "preferenceCenter" section and handing each button's id to listener. listener must be set before
 * the view is created, because the method reference is bound to it then and a null listener throws
 * at that point.
 */
package tv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.onetrust.otpublishers.headless.Internal.Event.a_2;
import com.onetrust.otpublishers.headless.Public.DataModel.OTConfiguration;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.onetrust.otpublishers.headless.R;

/** The preference center: its texts from the configuration's "preferenceCenter" and six buttons. */
public class PreferenceCenterFragment extends Fragment {
    public interface PreferenceCenterListener {
        void onButtonClicked(int buttonId);
    }

    public a_2 eventListener;
    public PreferenceCenterListener listener;
    public OTPublishersHeadlessSDK otPublishersHeadlessSDK;
    public OTConfiguration otConfiguration;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Buttons appear in this order, so index 0 Allow All sends 21, 1 Reject All 22, 2 Confirm
        // 14, 3 Vendor List 17, 4 Google Vendors 18 and 5 Back 23.
        return BannerFragment.screen(inflater, container, "preferenceCenter", listener::onButtonClicked,
                R.string.ot_allow_all, 21, R.string.ot_reject_all, 22, R.string.ot_confirm, 14,
                R.string.ot_vendor_list, 17, R.string.ot_google_vendors, 18, R.string.ot_back, 23);
    }
}
