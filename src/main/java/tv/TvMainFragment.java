/*
 * Hosts a full-screen bottom sheet dialog that cannot be cancelled by itself. It shows a banner or
 * a preference center as a child fragment and can swap in a vendor list. onCreate prepares the SDK
 * object and the shared data stores, then picks the first screen from screenType. onCreateDialog
 * hooks setupFullHeight to the show event, and onConfigurationChanged repeats that sizing on the
 * stored dialog. Child screens report back through onButtonClicked, which saves consent on a new
 * thread and dismisses, opens a vendor list, or calls handleClose. currentScreen records the
 * visible screen, so handleClose and the back key can choose which event to dispatch and whether
 * to pop or dismiss.
 */
package tv;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.onetrust.otpublishers.headless.Internal.Event.a_2;
import com.onetrust.otpublishers.headless.Internal.Event.b_2;
import com.onetrust.otpublishers.headless.Internal.Helper.ExceptionLogger;
import com.onetrust.otpublishers.headless.Internal.Log.OTLogger;
import com.onetrust.otpublishers.headless.Internal.SdkUtils;
import com.onetrust.otpublishers.headless.Public.DataModel.OTConfiguration;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.onetrust.otpublishers.headless.R;
import com.onetrust.otpublishers.headless.UI.Helper.EventDispatcher;
import com.onetrust.otpublishers.headless.UI.mobiledatautils.MobileDataUtils;

import data.SdkConfigManager;
import data.SdkInitializer;
import data.SdkSingleton;
import data.SettingsStore;
import data.UserDataStore;

import java.util.HashMap;

/**
 * Acts as the listener for all four child screen types, so each child passes its clicks back here
 * instead of acting on the dialog itself.
 */
public class TvMainFragment extends BottomSheetDialogFragment
        implements PreferenceCenterFragment.PreferenceCenterListener, BannerFragment.BannerListener,
        VendorListFragment.VendorListListener, SdkListFragment.SdkListListener {

    /**
     * Reused if already set when onCreate runs; otherwise created there from the activity.
     */
    public OTPublishersHeadlessSDK otPublishersSdk;
    public FragmentActivity activity;
    /**
     * Filled by setupFullHeight when the dialog is shown; onConfigurationChanged falls back to a
     * new dialog only while this is still null.
     */
    public BottomSheetDialog bottomSheetDialog;
    public EventDispatcher eventDispatcher;
    public a_2 eventListener;

    /**
     * Codes used here: 0 banner, 1 preference center, 3 vendor list over the banner, 4 and 5
     * vendor lists that return to 1 on close, and 6, which also returns to 1.
     */
    public int currentScreen;
    /**
     * Read only in onCreate: 0 opens the banner first and any other value opens the preference
     * center, so it must be set before onCreate runs.
     */
    public int screenType;

    public BottomSheetBehavior<View> behavior;
    public FrameLayout bottomSheetLayout;

    public BannerFragment bannerFragment;

    private static final String ONETRUST_LOG = "OneTrust";
    private static final String OTTV_LOG = "OTTV";
    /**
     * Passed on unchanged to every child fragment this class creates.
     */
    public OTConfiguration otConfig;

    @Override
    public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        BottomSheetDialog dialog = bottomSheetDialog;
        if(getActivity() != null){
            if (dialog == null) {
                OTLogger.log(OTTV_LOG, Log.DEBUG, "setupFullHeight: null instance found, recreating bottomSheetDialog");
                dialog = new BottomSheetDialog(getActivity());
            }
        }

        bottomSheetLayout = dialog.findViewById(R.id.design_bottom_sheet);

        if (bottomSheetLayout != null) {
            behavior = BottomSheetBehavior.from(bottomSheetLayout);
            ViewGroup.LayoutParams layoutParams = bottomSheetLayout.getLayoutParams();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            if(getActivity() != null){
                // The height comes from the activity's default display, so the sheet spans the
                // full screen height in pixels, e.g. 1080 on a 1920x1080 display.
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            } else{
                OTLogger.log(ONETRUST_LOG, Log.ERROR, "TV: getActivity() returned null");
            }
            int height = displayMetrics.heightPixels;
            if(layoutParams != null) {
                layoutParams.height = height;
            }
            bottomSheetLayout.setLayoutParams(layoutParams);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        activity = getActivity();

        if (activity != null && this.otPublishersSdk == null) {
            otPublishersSdk = new OTPublishersHeadlessSDK(activity);
        }
        try {
            // initialize SDK data
            if (activity != null) {
                // Created only when an activity exists. handleClose, saveConsent and
                // showVendorList all dispatch through it.
                // It comes first, as what follows can throw.
                eventDispatcher = new EventDispatcher();
                SdkInitializer.getInstance().initialize(activity);
                SdkConfigManager configManager = SdkConfigManager.getInstance();
                configManager.initialize(activity);
                SdkSingleton sdkSingleton;
                // Creates the shared singleton lazily under the class lock, so two fragments
                // created at the same time cannot each make their own instance.
                synchronized (SdkSingleton.class) {
                    if (SdkSingleton.instance == null) {
                        SdkSingleton.instance = new SdkSingleton();
                    }
                    sdkSingleton = SdkSingleton.instance;
                }
                sdkSingleton.initialize(activity);
                // The config manager is initialized first because both stores take their data from
                // its getConfig. userData is assigned before UserDataStore.initialize runs.
                UserDataStore.getInstance().userData = configManager.getConfig(activity);
                UserDataStore.getInstance().initialize(activity);
                SettingsStore.getInstance().settings = configManager.getConfig(activity);
            }
        } catch (Exception ex) {
            // Any failure in the steps above is logged and swallowed, so the fragment still goes
            // on to choose a theme and show its first screen.
            ExceptionLogger.log(ex, new StringBuilder("error while initializing data on TV, err = "), ONETRUST_LOG, Log.ERROR);
        }


        Context context = getActivity();
        // Whatever SdkUtils.isNullOrEmpty accepts counts as NO_SDK_THEME_OVERRIDE.
        // Either named theme selects OTSDKTheme, and any other value keeps the default style.
        if (MobileDataUtils.hasAppConfiguration(context, "OT_TV_CONTAINER")) {
            // Mode 0 is Context.MODE_PRIVATE. The theme is read only when the app configuration
            // flag is present.
            SharedPreferences sharedPreferences = context.getSharedPreferences("com.onetrust.otpublishers.headless.preferenceOT_SDK_APP_CONFIGURATION", 0);
            String themeValue = sharedPreferences.getString("OT_UX_SDK_THEME", "NO_SDK_THEME_OVERRIDE");
            if ((SdkUtils.isNullOrEmpty(themeValue) ? "NO_SDK_THEME_OVERRIDE" : themeValue).equals("OT_SDK_UI_THEME")){
                OTLogger.log(ONETRUST_LOG, Log.DEBUG, "set theme to OT defined theme ");
                setStyle(STYLE_NORMAL, R.style.OTSDKTheme);
            } else if ((SdkUtils.isNullOrEmpty(themeValue) ? "NO_SDK_THEME_OVERRIDE" : themeValue).equals("OT_THEME_APP_COMPACT_LIGHT_NO_ACTION_BAR_LANDSCAPE_FULL_SCREEN")) {
                OTLogger.log(ONETRUST_LOG, Log.DEBUG, "set theme to OT defined theme ");
                setStyle(STYLE_NORMAL, R.style.OTSDKTheme);
            }
        }

       if(screenType == 0) {
           currentScreen = 0;
           bannerFragment = new BannerFragment();
           Bundle b = new Bundle();
           b.putString("FRAGMENT_TAG", "OT_BANNER");
           bannerFragment.setArguments(b);
           // Each child calls back into this fragment through listener. Only the preference center
           // and the vendor list also receive the SDK object and the event listener here.
           bannerFragment.listener = this;
           bannerFragment.otConfiguration = otConfig;
           if (bannerFragment != null && bannerFragment.getArguments() != null) {
               // Writes into the banner's own arguments bundle, so the 2 written when the vendor
               // list opens from the banner replaces this 0 in that same bundle.
               bannerFragment.getArguments().putInt("OT_TV_FOCUSED_BTN", 0);
           }
           // Putting the first screen on the back stack makes the count at least 1, which
           // handleClose compares against when deciding whether to dismiss.
           getChildFragmentManager().beginTransaction()
                   .replace(R.id.tv_main_lyt, bannerFragment)
                   .addToBackStack("OT_BANNER")
                   .commit();
       } else {

           currentScreen = 1;

           PreferenceCenterFragment preferenceCenterFragment = new PreferenceCenterFragment();
           Bundle b = new Bundle();
           b.putString("TV_PC_CONTENT", "OT_PC");
           preferenceCenterFragment.setArguments(b);
           preferenceCenterFragment.eventListener = eventListener;
           preferenceCenterFragment.listener = this;
           preferenceCenterFragment.otPublishersHeadlessSDK = otPublishersSdk;
           preferenceCenterFragment.otConfiguration = otConfig;

           getChildFragmentManager().beginTransaction()
                   .replace(R.id.tv_main_lyt, preferenceCenterFragment)
                   .addToBackStack("OT_PC")
                   .commit();
       }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        Context contextThemeWrapper;
        LayoutInflater localInflater;
        contextThemeWrapper = activity;
        int layoutId = R.layout.ot_pc_main_tvfragment;
        // When SdkUtils.isFullScreenTheme(activity) holds, inflation uses a Theme_AppCompat_Light_NoActionBar wrapper
        // around the activity stored in onCreate.
        if (SdkUtils.isFullScreenTheme(activity) ) {
            contextThemeWrapper = new ContextThemeWrapper(contextThemeWrapper, R.style.Theme_AppCompat_Light_NoActionBar) ;
            localInflater = layoutInflater.cloneInContext(contextThemeWrapper) ;
        } else {
            localInflater = layoutInflater;
        }

        return localInflater.inflate(layoutId, container, false);

    }

    /**
     * Runs when the dialog is shown. It stores the dialog for onConfigurationChanged and sizes the
     * sheet to the display height. It then keeps the sheet open by making it non-cancelable and
     * non-hideable, skipping the collapsed state and setting the peek height to the full height.
     */
    private void setupFullHeight(DialogInterface dialogInterface)
    {
        BottomSheetDialog sheetDialog = (BottomSheetDialog) dialogInterface;
        bottomSheetDialog = sheetDialog;

        if (getActivity() != null && sheetDialog == null) {
            OTLogger.log(OTTV_LOG, Log.DEBUG, "setupFullHeight: null instance found, recreating bottomSheetDialog");
            sheetDialog = new BottomSheetDialog(getActivity());
        }

        bottomSheetLayout = sheetDialog.findViewById(R.id.design_bottom_sheet);

        if (bottomSheetLayout != null) {
            behavior = BottomSheetBehavior.from(bottomSheetLayout);
            ViewGroup.LayoutParams layoutParams = bottomSheetLayout.getLayoutParams();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            if(getActivity() != null){
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            } else{
                OTLogger.log(ONETRUST_LOG, Log.ERROR, "TV: getActivity() returned null");
            }
            int height = displayMetrics.heightPixels;
            if(layoutParams != null) {
                layoutParams.height = height;
            }
            bottomSheetLayout.setLayoutParams(layoutParams);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        // Looks up the sheet again by the Material library's own id through the stored field,
        // which refreshes behavior before the flags below are set on it.
        bottomSheetLayout = bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);

       if (bottomSheetLayout != null) {
           behavior = BottomSheetBehavior.from(bottomSheetLayout);
       }

        // With cancelling turned off, neither the back key nor an outside touch dismisses the
        // dialog by itself; closing goes through handleClose or an explicit dismiss.
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(false);

        behavior.setSkipCollapsed(true);
        behavior.setHideable(false);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        if(getActivity() != null){
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        } else{
            OTLogger.log(ONETRUST_LOG, Log.ERROR, "TV: getActivity() returned null");
        }
        int height = displayMetrics.heightPixels;
        // A peek height equal to the display height means that even a collapsed sheet would still
        // show at full height.
        behavior.setPeekHeight(height);

        // Only ACTION_UP is handled, so one press of back calls handleClose once rather than for
        // both its down and up events. Returning false leaves the event unconsumed.
        bottomSheetDialog.setOnKeyListener((dialog, keyCode, keyEvent) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
          handleClose();
                    }
                    return false;
                });
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The show listener defers sizing until the dialog is shown, when its design_bottom_sheet
        // view exists and can be found.
        Dialog bsDialog = super.onCreateDialog(savedInstanceState);
        bsDialog.setOnShowListener(this::setupFullHeight);

        return bsDialog;
    }

    /**
     * Runs on the worker thread started by saveConsentInBackground. It saves consent through the
     * SDK and dispatches b_2 with the given number. It then dispatches a b_2(17) whose d field
     * carries the action text, e.g. Banner - Allow All with 3 for button 11.
     */
    private void saveConsent(String str, int number) {
        OTLogger.log(ONETRUST_LOG, Log.INFO, "Saving Consent on BG thread");
        otPublishersSdk.saveConsent(str);
        eventDispatcher.dispatch(new b_2(number), eventListener);
        b_2 eventData = new b_2(17);
        eventData.d = str;
        eventDispatcher.dispatch(eventData, eventListener);
    }

    /**
     * Dispatches a close event chosen by currentScreen and moves currentScreen back one level. The
     * checks run in order, each seeing any change made above it; because 1 is tested before the 4,
     * 5 and 6 branches set it to 1, a call fires only one of these events. From the banner it only
     * dispatches b_2(2) and neither pops nor dismisses.
     */
    public final void handleClose() {
        String action_name = "Preference Center - Close";
        if (currentScreen == 0) {
            eventDispatcher.dispatch(new b_2(2), eventListener);
            action_name = "Banner - Close";
        }
        if (currentScreen == 1) {
            eventDispatcher.dispatch(new b_2(6), eventListener);
            currentScreen = 0;
        }
        if (currentScreen == 3) {
            eventDispatcher.dispatch(new b_2(13), eventListener);
            currentScreen = 0;
        }
        if (currentScreen == 4 || 5 == currentScreen) {
            eventDispatcher.dispatch(new b_2(13), eventListener);
            currentScreen = 1;
        }
        if (currentScreen == 6) {
            eventDispatcher.dispatch(new b_2(26), eventListener);
            currentScreen = 1;
        }
        if(!action_name.equals("Banner - Close"))
            getChildFragmentManager().popBackStack();

        // popBackStack only schedules the pop, so the count here still includes the entry being
        // removed. A preference center opened first has one entry: the count is 1, so b_2(17) is
        // sent with Preference Center - Close and the dialog is dismissed. Banner then vendor list
        // gives two entries, so closing returns to the banner without dismissing.
        if(getChildFragmentManager().getBackStackEntryCount() <= 1 && !action_name.equals("Banner - Close") ){
            b_2 eventData = new b_2(17);
            eventData.d = action_name;
            eventDispatcher.dispatch(eventData, eventListener);
            dismiss();
        }
    }

    //-----------------Preference Center Listeners ------------------------

    @Override
    public final void onButtonClicked(int buttonId) {

        // The button ids are all different, so at most one branch runs and an unknown id does
        // nothing. Save actions also dismiss the dialog, while 15, 17 and 18 open a vendor list
        // and 23 acts like the back key.
        if (buttonId == 14)
            saveConsentInBackground("Preference Center - Confirm", 10);

        if( buttonId == 11)
            saveConsentInBackground("Banner - Allow All", 3);

        if( buttonId == 12)
            saveConsentInBackground("Banner - Reject All", 4);

        if( buttonId == 21)
            saveConsentInBackground("Preference Center - Allow All", 8);

        if( buttonId == 22)
            saveConsentInBackground("Preference Center - Reject All", 9);

        if (buttonId == 13) {
            saveConsentInBackground("Banner - Close", 2);
        }

        if (buttonId == 16) {
            // Continue Without Accepting reuses event number 2, the same as Banner - Close, and
            // differs only in the action text.
            saveConsentInBackground("Banner - Continue Without Accepting", 2);
        }

        if (buttonId == 15) {
            // Set before showVendorList, so a later handleClose knows to return to the banner.
            currentScreen = 3;
            if(bannerFragment != null
                    && bannerFragment.getArguments() != null
            ) {
                bannerFragment.getArguments().putInt("OT_TV_FOCUSED_BTN",2);
            }
            showVendorList(null, false, false);
        }

        if (buttonId == 17) {
            currentScreen = 5;
            showVendorList(null, false, false);
        }
        if (buttonId == 18) {
            currentScreen = 4;
            // Same as 17 except the vendor list opens in google mode; currentScreen 4 and 5 both
            // return to the preference center on close.
            showVendorList(null, false, true);
        }
        if (buttonId == 32) {
            saveConsentInBackground("VendorList - Reject All", 20);
        }
        if (buttonId == 31) {
            saveConsentInBackground("VendorList - Allow All", 19);
        }
        if (buttonId == 33) {
            saveConsentInBackground("VendorList - Confirm", 14);
        }
        if (buttonId == 23) {
            handleClose();
        }
        if (buttonId == 42) {
            saveConsentInBackground("SDKList - Reject All", 22);
        }
        if (buttonId == 41) {
            saveConsentInBackground("SDKList - Allow All", 21);
        }
        if (buttonId == 43) {
            saveConsentInBackground("SDKList - Confirm", 23);
        }
    }

    /**
     * The save runs on a new plain thread while dismiss is called at once on the calling thread,
     * so the dialog closes without waiting for the save or its events.
     */
    public final void saveConsentInBackground(String log, int eventId) {
        Runnable r  = () -> saveConsent(log, eventId);
        new Thread(r).start();
        this.dismiss();
    }

    /**
     * Dispatches b_2(12), then replaces the current child with a vendor list and adds it to the
     * back stack under OT_VENDOR_LIST, so handleClose can pop back to the previous screen. Every
     * call here passes a null map and a false flag; isGoogle only switches vendorListMode from iab
     * to google.
     */
    public final void showVendorList(HashMap consentMap, boolean flag, boolean isGoogle) {

        eventDispatcher.dispatch(new b_2(12), eventListener);

        VendorListFragment vendorListFragment = new VendorListFragment();
        Bundle b = new Bundle();
        b.putString("TV_PC_CONTENT", "OT_VENDOR_LIST");
        vendorListFragment.setArguments(b);
        vendorListFragment.eventListener = eventListener;
        vendorListFragment.listener = this;
        vendorListFragment.otPublishersHeadlessSDK = otPublishersSdk;
        // Reads the vendor utilities from the SDK object, so this needs the one set up in
        // onCreate.
        vendorListFragment.otVendorUtils = otPublishersSdk.getOtVendorUtils();

        vendorListFragment.consentFlag = flag;
        vendorListFragment.consentMap = consentMap;
        vendorListFragment.vendorListMode = "iab";
        vendorListFragment.otConfiguration = otConfig;
        if (isGoogle){
            vendorListFragment.vendorListMode = "google";
        }
        getChildFragmentManager().beginTransaction()
                .replace(R.id.tv_main_lyt, vendorListFragment)
                .addToBackStack("OT_VENDOR_LIST")
                .commit();
    }
}
