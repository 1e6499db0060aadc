/*
 * Builds a vendor name list under four buttons. The screen comes from BannerFragment.screen with
 * no configuration section, so its title and text stay as inflated. A ListView filled from
 * otVendorUtils.vendors for vendorListMode is then appended. listener and otVendorUtils must be
 * set before onCreateView runs.
 */
package tv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.onetrust.otpublishers.headless.Internal.Event.a_2;
import com.onetrust.otpublishers.headless.Public.DataModel.OTConfiguration;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.onetrust.otpublishers.headless.R;

import data.UserDataStore;

import java.util.Collections;
import java.util.HashMap;

/** The vendor list: the names of the vendors of vendorListMode ("iab" or "google") and four buttons. */
public class VendorListFragment extends Fragment {
    public interface VendorListListener {
        void onButtonClicked(int buttonId);
    }

    public a_2 eventListener;
    public VendorListListener listener;
    public OTPublishersHeadlessSDK otPublishersHeadlessSDK;
    public UserDataStore otVendorUtils;
    public boolean consentFlag;
    public HashMap consentMap;
    public String vendorListMode;
    public OTConfiguration otConfiguration;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Index 0 Allow All sends 31, 1 Reject All 32, 2 Confirm 33 and 3 Back 23.
        ViewGroup view = (ViewGroup) BannerFragment.screen(inflater, container, null, listener::onButtonClicked,
                R.string.ot_allow_all, 31, R.string.ot_reject_all, 32, R.string.ot_confirm, 33, R.string.ot_back, 23);
        ListView vendors = new ListView(inflater.getContext());
        vendors.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1,
                otVendorUtils.vendors.getOrDefault(vendorListMode, Collections.emptyList())));
        // Added after screen returns, so the list is the last child of the root, after the
        // layout's own children.
        view.addView(vendors);
        return view;
    }
}
