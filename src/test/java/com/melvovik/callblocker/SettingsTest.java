/*
 * Robolectric tests of the blocking options on the Blocking tab, the settings screen with its
 * remove-ads button, and the same settings entries inside the More features tab. startMain builds
 * the main screen and also runs the BlockService it asks for, so option changes can be checked
 * against real blocking. tearDown destroys those services and forgets any owned product. The
 * billing client answers on the main looper, so settle follows the steps that reach it. rows and
 * click read and tap preference rows by key, and are package-visible so other tests can call them.
 */
package com.melvovik.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroupAdapter;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melvovik.billing.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Blocking options, settings screen, More features tab, remove ads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SettingsTest {
    /**
     * The same five permissions as PermissionGateTest's array, granted before each test so the
     * main screen opens directly.
     */
    static final String[] PERMISSIONS = {
            android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.CALL_PHONE, android.Manifest.permission.READ_CALL_LOG,
            android.Manifest.permission.WRITE_CALL_LOG };
    /**
     * The settings screen and the More features tab must both show exactly these keys, in this
     * order.
     */
    static final List<String> SETTINGS_ROWS = Arrays.asList("pref_block_calls_option", "pref_show_status_bar_icon",
            "pref_notifications", "pref_whitelist", "pref_support", "pref_submit_review", "pref_other_apps", "pref_share");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each BlockService run by startMain is kept here so tearDown can destroy it.
     */
    private final List<ServiceController<BlockService>> services = new ArrayList<>();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    @After
    public void tearDown() {
        // BillingClient's owned set is static, so without this clear a product owned in one test
        // would stay owned in the next.
        for (ServiceController<BlockService> service : services) service.destroy();
        BillingClient.clearOwnedForTest();
    }

    @Test
    public void blockingTabOptionsReachTheRunningService() {
        CallBlockerActivity main = startMain();
        // Tab 0 is Blocking; selecting it puts the options fragment in fragment_container.
        selectTab(main, 0);
        PreferenceFragmentCompat options =
                (PreferenceFragmentCompat) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(Arrays.asList("pref_block_calls_option", "pref_block_all_calls", "pref_block_hidden_calls",
                "pref_block_unknown_calls", "pref_whitelist"), rows(options));

        CallUtils.addPhoneNumber(main, "2025550143");
        // The option starts on, so this first click turns blocking off, as the toast shows.
        click(options, "pref_block_calls_option");
        assertEquals(main.getString(R.string.blocking_calls_off), ShadowToast.getTextOfLatestToast());
        // With blocking off, a ring from the blacklisted number leaves no row in CallSmsTable.
        BlockServiceTest.ring(app, "2025550143");
        assertEquals(0, blockedCalls());

        click(options, "pref_block_calls_option");
        assertEquals(main.getString(R.string.blocking_calls_on), ShadowToast.getTextOfLatestToast());
        // After the hidden-calls option is clicked, a ring from -2 is logged as one blocked call.
        click(options, "pref_block_hidden_calls");
        BlockServiceTest.ring(app, "-2");
        assertEquals(1, blockedCalls());

        click(options, "pref_whitelist");
        assertStarted(main, WhitelistActivity.class.getName());
    }

    @Test
    public void settingsScreenAndRemoveAds() {
        startMain();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // settle delivers the billing setup and inventory answers, which are posted to the main
        // looper.
        settle();
        PreferenceFragmentCompat fragment =
                (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        assertEquals(SETTINGS_ROWS, rows(fragment));

        click(fragment, "pref_whitelist");
        assertStarted(settings, WhitelistActivity.class.getName());

        // Turning the icon off asks first; the switch stays on until Yes.
        click(fragment, "pref_show_status_bar_icon");
        SwitchPreferenceCompat icon = (SwitchPreferenceCompat) fragment.findPreference("pref_show_status_bar_icon");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(settings.getString(R.string.status_bar_icon_warning),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(icon.isChecked());
        // Only the positive button turns the switch off.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(icon.isChecked());

        // The store answers unpaid: the purchase fails and the button stays.
        View noAds = settings.findViewById(R.id.buttonNoAds);
        assertEquals(View.VISIBLE, noAds.getVisibility());
        // The product is not owned, so the purchase flow answers with a failure and the button
        // stays visible.
        noAds.performClick();
        settle();
        assertEquals(View.VISIBLE, noAds.getVisibility());
        assertFalse(settings.billingHelper.checkAdsRemoved(settings));
        // A new main screen on the tall, online test screen still shows the banner.
        assertEquals(View.VISIBLE, startMain().findViewById(R.id.layoutAds).getVisibility());

        // Owned only because the test says so: the button hides and the banner area is gone.
        BillingClient.ownForTest("no_ads_version");
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settle();
        assertEquals(View.GONE, settings.findViewById(R.id.buttonNoAds).getVisibility());
        assertEquals(View.GONE, startMain().findViewById(R.id.layoutAds).getVisibility());
    }

    @Test
    public void moreFeaturesTabShowsTheSettingsEntries() {
        CallBlockerActivity main = startMain();
        // Tab 3 is More features.
        selectTab(main, 3);
        MoreFeaturesFragment more = null;
        // The loop keeps the last MoreFeaturesFragment found; if there is none, more stays null
        // and the next lookup throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MoreFeaturesFragment) more = (MoreFeaturesFragment) f;
        }
        PreferenceFragmentCompat fragment =
                (PreferenceFragmentCompat) more.getChildFragmentManager().findFragmentById(R.id.more_features_container);
        assertEquals(SETTINGS_ROWS, rows(fragment));

        String pkg = main.getPackageName();
        click(fragment, "pref_support");
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + main.getString(R.string.support_email), mail.getDataString());
        click(fragment, "pref_submit_review");
        // The review entry opens the store page for this package.
        assertEquals("market://details?id=" + pkg, shadowOf(main).getNextStartedActivity().getDataString());
        click(fragment, "pref_other_apps");
        assertEquals("market://search?q=pub:" + main.getString(R.string.publisher_name),
                shadowOf(main).getNextStartedActivity().getDataString());
        click(fragment, "pref_share");
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text must include the public store link for this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=" + pkg));

        // Notifications opens inside the tab; Back returns to the list.
        click(fragment, "pref_notifications");
        // The notifications screen replaces the list in the same container, so the container is
        // read again.
        PreferenceFragmentCompat nested =
                (PreferenceFragmentCompat) more.getChildFragmentManager().findFragmentById(R.id.more_features_container);
        assertEquals(Arrays.asList("pref_show_notifications_blocking"), rows(nested));
        // Back pops the nested screen instead of closing the activity, as the isFinishing check
        // confirms.
        main.onBackPressed();
        settle();
        assertEquals(SETTINGS_ROWS, rows((PreferenceFragmentCompat)
                more.getChildFragmentManager().findFragmentById(R.id.more_features_container)));
        assertFalse(main.isFinishing());
    }

    /** The main screen, with the blocking service it starts running. */
    private CallBlockerActivity startMain() {
        CallBlockerActivity main = Robolectric.buildActivity(CallBlockerActivity.class).setup().get();
        // getNextStartedService returns null once no recorded start is left, so a service is built
        // only when an intent is there.
        Intent service = shadowOf(app).getNextStartedService();
        // create, then startCommand with flags 0 and start id 1, runs the service as a started
        // service would run.
        if (service != null) services.add(Robolectric.buildService(BlockService.class, service).create().startCommand(0, 1));
        settle();
        return main;
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void selectTab(CallBlockerActivity main, int index) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(index).select();
        settle();
    }

    /** The keys of the rows the fragment's list shows, in order. */
    static List<String> rows(PreferenceFragmentCompat fragment) {
        PreferenceGroupAdapter adapter = (PreferenceGroupAdapter) fragment.getListView().getAdapter();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) keys.add(adapter.getItem(i).getKey());
        return keys;
    }

    /** Taps the row of the preference in the fragment's list. */
    static void click(PreferenceFragmentCompat fragment, String key) {
        RecyclerView list = fragment.getListView();
        // indexOf gives -1 for a key that is not listed; the view holder lookup then finds nothing
        // and the tap throws.
        int position = rows(fragment).indexOf(key);
        list.scrollToPosition(position);
        // Measuring and laying out the list at 1080 by 4000 px makes it bind the row at that
        // position; without a layout pass the view holder lookup finds nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    private int blockedCalls() {
        // try-with-resources closes the cursor once its row count has been read.
        try (Cursor c = app.getContentResolver().query(CallSmsTable.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    private static void assertStarted(android.app.Activity from, String className) {
        assertEquals(className, shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }
}
