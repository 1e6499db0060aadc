/*
 * Drives TvMainFragment under Robolectric as a host app would. Each test stores SDK data in
 * SharedPreferences, shows the sheet on a FragmentActivity, then presses screen buttons or Back.
 * It then checks the current child screen, the dialog and bottom sheet behavior, and the event ids
 * passed to the listener. Button indexes follow the label order each screen hands to
 * BannerFragment.screen. The main looper is run after every action, since queued work such as the
 * banner's posted focus request waits until then.
 */
package tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.onetrust.otpublishers.headless.Internal.Event.b_2;
import com.onetrust.otpublishers.headless.Public.DataModel.OTConfiguration;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.onetrust.otpublishers.headless.R;

import data.SdkSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class TvMainFragmentTest {
    private static final String CONFIGURATION = "{\"banner\": {\"title\": \"Your privacy\", \"text\": \"We use cookies\"},"
            + " \"preferenceCenter\": {\"title\": \"Privacy settings\", \"text\": \"Choose\"},"
            + " \"iab\": [\"Acme Ads\", \"Beta Metrics\"], \"google\": [\"Gamma Search\"]}";

    /**
     * CopyOnWriteArrayList lets eventIds stream the list while the listener may still append to it
     * from another thread.
     */
    private final List<b_2> events = new CopyOnWriteArrayList<>();
    private FragmentActivity activity;
    private TvMainFragment sheet;

    @Before
    public void setUp() {
        // A started and resumed activity, whose support FragmentManager the sheet is shown
        // through.
        activity = Robolectric.setupActivity(FragmentActivity.class);
        // Stored before each test so the sheet finds the banner and preference center texts and
        // both vendor lists; tests needing other data overwrite it before show.
        store(OTPublishersHeadlessSDK.PREFERENCES, OTPublishersHeadlessSDK.CONFIGURATION, CONFIGURATION);
    }

    private void store(String preferences, String key, String value) {
        // commit writes at once, so the value is in place for the next show; a null value removes
        // the key.
        activity.getSharedPreferences(preferences, 0).edit().putString(key, value).commit();
    }

    /** Shows the sheet as the README's example does. */
    private void show(int screenType) {
        // A new sheet on each call, so a test can show again after a dismissal.
        sheet = new TvMainFragment();
        sheet.screenType = screenType;
        sheet.eventListener = events::add;
        sheet.otConfig = new OTConfiguration();
        sheet.show(activity.getSupportFragmentManager(), "OT_TV");
        // Runs the queued work of showing, so the dialog, the first screen and its focus exist
        // when show returns.
        idle();
    }

    private static void idle() {
        // Runs every task now due on the main looper, which Robolectric's paused mode does not run
        // on its own.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment screen() {
        // The current screen is whichever child fragment sits in tv_main_lyt as the sheet moves
        // between banner, preference center and vendor list.
        return sheet.getChildFragmentManager().findFragmentById(R.id.tv_main_lyt);
    }

    private String text(int id) {
        return ((TextView) screen().getView().findViewById(id)).getText().toString();
    }

    private View button(int index) {
        // Index i is the i-th label and id pair passed to BannerFragment.screen, so on the banner
        // index 2 is Vendor List, id 15.
        return ((ViewGroup) screen().getView().findViewById(R.id.tv_buttons)).getChildAt(index);
    }

    private void click(int index) {
        button(index).performClick();
        idle();
    }

    private void back() {
        // Only the key's release is sent; the dialog gets no ACTION_DOWN first.
        sheet.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The ids received so far, after waiting (5 s at most) for at least count of them. */
    private List<Integer> eventIds(int count) throws InterruptedException {
        // Waits in 10 ms steps and returns early once count events have arrived. A shortfall is
        // returned as it is, so the caller's assertEquals shows which ids came.
        for (int i = 0; i < 500 && events.size() < count; i++) {
            Thread.sleep(10);
        }
        return events.stream().map(event -> event.a).collect(Collectors.toList());
    }

    private List<Object> vendors() {
        // VendorListFragment appends its ListView to the screen root, so index 3 holds it only
        // while the inflated layout has three children of its own.
        ListView list = (ListView) ((ViewGroup) screen().getView()).getChildAt(3);
        return IntStream.range(0, list.getCount()).mapToObj(list::getItemAtPosition).collect(Collectors.toList());
    }

    private void assertExpandedAtFullHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Being expanded is not enough on its own: the sheet layout must also span the whole
        // display height.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.behavior.getState());
        assertEquals(metrics.heightPixels, sheet.bottomSheetLayout.getLayoutParams().height);
    }

    @Test
    public void bannerSheetOpensExpandedWithTheBannerTextsAndItsFirstButtonFocused() {
        // Screen type 0 opens the banner; 1, used below, opens the preference center.
        show(0);

        assertTrue(sheet.getDialog().isShowing());
        assertExpandedAtFullHeight();
        // With cancelable off, Back does not cancel the dialog; the Back tests below see the sheet
        // move between screens instead.
        assertFalse(shadowOf(sheet.getDialog()).isCancelable());
        assertFalse(shadowOf(sheet.getDialog()).isCancelableOnTouchOutside());
        assertTrue(screen() instanceof BannerFragment);
        assertEquals("OT_BANNER", screen().getArguments().getString("FRAGMENT_TAG"));
        assertEquals("Your privacy", text(R.id.tv_title));
        assertEquals("We use cookies", text(R.id.tv_text));
        // Allow All is button 0, so the focused index read from OT_TV_FOCUSED_BTN starts at 0.
        assertEquals("Allow All", ((Button) screen().getView().findFocus()).getText().toString());
    }

    @Test
    public void allowAllOnTheBannerDismissesSavesAndReports3Then17() throws InterruptedException {
        show(0);
        // Button 0 on the banner sends id 11, Allow All.
        click(0);

        // getDialog is null once the sheet has been dismissed.
        assertNull(sheet.getDialog());
        assertEquals(Arrays.asList(3, 17), eventIds(2));
        assertEquals("Banner - Allow All", events.get(1).d);
        // The label is checked after a second show, which the test expects to load the stored
        // consent into SdkSingleton.instance.
        show(0);
        assertEquals("Banner - Allow All", SdkSingleton.instance.consent);
    }

    @Test
    public void vendorListFromTheBannerListsIabVendorsAndBackReturnsToTheBannerOnVendorList() throws InterruptedException {
        show(0);
        // Vendor List on the banner, id 15, opens the vendor list in "iab" mode.
        click(2);

        assertEquals("iab", ((VendorListFragment) screen()).vendorListMode);
        assertEquals(Arrays.asList("Acme Ads", "Beta Metrics"), vendors());
        // The first Back returns to the banner with focus on Vendor List at index 2. The second
        // Back, on the banner, leaves the dialog showing.
        back();
        assertTrue(screen() instanceof BannerFragment);
        assertEquals("Vendor List", ((Button) screen().getView().findFocus()).getText().toString());
        back();
        assertEquals(Arrays.asList(12, 13, 2), eventIds(3));
        assertTrue(sheet.getDialog().isShowing());
    }

    @Test
    public void preferenceCenterListsGoogleVendorsThenConfirmReports10Then17() throws InterruptedException {
        show(1);

        // TV_PC_CONTENT marks the preference center argument when the sheet opens on it directly.
        assertEquals("OT_PC", screen().getArguments().getString("TV_PC_CONTENT"));
        assertEquals("Privacy settings", text(R.id.tv_title));
        // Index 4 is Google Vendors, id 18, so the vendor list opens in "google" mode.
        click(4);
        assertEquals("google", ((VendorListFragment) screen()).vendorListMode);
        assertEquals(Arrays.asList("Gamma Search"), vendors());
        // On the vendor list, index 3 is Back, id 23, which returns to the preference center.
        click(3);
        assertTrue(screen() instanceof PreferenceCenterFragment);
        // Index 2 is Confirm, id 14; it dismisses the sheet, and the last event carries the label
        // "Preference Center - Confirm".
        click(2);
        assertNull(sheet.getDialog());
        assertEquals(Arrays.asList(12, 13, 10, 17), eventIds(4));
        assertEquals("Preference Center - Confirm", events.get(3).d);
    }

    @Test
    public void backOnAPreferenceCenterOpenedDirectlyReports6And17AndDismisses() throws InterruptedException {
        show(1);
        // With no earlier screen to go back to, Back ends the sheet and reports 6 then 17 with a
        // Close label.
        back();

        assertEquals(Arrays.asList(6, 17), eventIds(2));
        assertEquals("Preference Center - Close", events.get(1).d);
        assertNull(sheet.getDialog());
    }

    @Test
    public void themeFollowsTheAppConfiguration() {
        // The same storage as SdkUtils.APP_CONFIGURATION; keys stored below stay for the later
        // steps of this test.
        String preferences = "com.onetrust.otpublishers.headless.preferenceOT_SDK_APP_CONFIGURATION";
        show(0);
        assertEquals(0, sheet.getTheme());

        store(preferences, "OT_UX_SDK_THEME", "OT_SDK_UI_THEME");
        show(0);
        // A theme value alone changes nothing while OT_TV_CONTAINER is absent.
        assertEquals("no OT_TV_CONTAINER", 0, sheet.getTheme());

        // With OT_TV_CONTAINER present the sheet takes OTSDKTheme, but its views keep the plain
        // context for a theme value that isn't the full-screen one.
        store(preferences, "OT_TV_CONTAINER", "true");
        show(0);
        assertEquals(R.style.OTSDKTheme, sheet.getTheme());
        assertFalse(sheet.getView().getContext() instanceof ContextThemeWrapper);

        // The value SdkUtils.isFullScreenTheme tests for also wraps the view context in
        // Theme_AppCompat_Light_NoActionBar.
        store(preferences, "OT_UX_SDK_THEME", "OT_THEME_APP_COMPACT_LIGHT_NO_ACTION_BAR_LANDSCAPE_FULL_SCREEN");
        show(0);
        assertEquals(R.style.OTSDKTheme, sheet.getTheme());
        assertEquals(R.style.Theme_AppCompat_Light_NoActionBar, ((ContextThemeWrapper) sheet.getView().getContext()).getThemeResId());

        // An empty theme value falls back to theme 0 even though OT_TV_CONTAINER is still stored.
        store(preferences, "OT_UX_SDK_THEME", "");
        show(0);
        assertEquals(0, sheet.getTheme());
    }

    @Test
    public void rotationKeepsTheSheetExpandedAtFullHeight() {
        show(0);
        // Collapsed first, so the check shows that the configuration change expands the sheet
        // again.
        sheet.behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // "+land" switches the display to landscape, so the full height checked afterwards is the
        // rotated one.
        RuntimeEnvironment.setQualifiers("+land");
        sheet.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        idle();

        assertExpandedAtFullHeight();
    }

    @Test
    public void bannerOpensWithNoConfigurationAndWhenTheConfigurationFailsToLoad() {
        // A null value removes the key, so the configuration falls back to "{}" and the banner
        // title is empty.
        store(OTPublishersHeadlessSDK.PREFERENCES, OTPublishersHeadlessSDK.CONFIGURATION, null);
        show(0);
        assertEquals("", text(R.id.tv_title));

        // Text that new JSONObject rejects with a JSONException must still leave the banner shown.
        store(OTPublishersHeadlessSDK.PREFERENCES, OTPublishersHeadlessSDK.CONFIGURATION, "not json");
        show(0);
        assertTrue(screen() instanceof BannerFragment);
    }

    @Test
    public void bannerStillReportsWhenTheSdkDataFailsToInitialize() throws InterruptedException {
        // An int stored under the configuration key makes getString throw ClassCastException when
        // the stored configuration is read.
        activity.getSharedPreferences(OTPublishersHeadlessSDK.PREFERENCES, 0).edit()
                .putInt(OTPublishersHeadlessSDK.CONFIGURATION, 1).commit();
        show(0);
        back();

        // Back on the banner still reports event 2 after that failure.
        assertEquals(Arrays.asList(2), eventIds(1));
    }
}
