/*
 * Robolectric tests of CallBlockerActivity with all permissions granted. The first test checks the
 * four tabs, the tab selected at start, the BlockService start request and the two menu entries.
 * The second checks when the ad banner area shows. Each test builds fresh activities and reads
 * what the shadows recorded, such as the next started service or activity. The banner test changes
 * shared state before the build that must see it: the stored app start time, the active network
 * and the screen qualifiers.
 */
package com.melvovik.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The class-wide qualifiers give a tall 411 by 891 dp screen, which the banner needs in order to
 * show. The banner test switches to a short screen only at its end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantPermissions() {
        // Without these grants, CallBlockerActivity starts CheckPermissionsActivity and finishes,
        // as PermissionGateTest checks, so every test here starts from granted permissions.
        shadowOf(app).grantPermissions(PermissionGateTest.PERMISSIONS);
    }

    @Test
    public void mainScreenShowsFourTabsStartsTheServiceAndOpensTheMenuScreens() {
        CallBlockerActivity activity = Robolectric.buildActivity(CallBlockerActivity.class).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        String[] texts = { "Blocking", "Black list", "Blocked calls", "More features" };
        for (int i = 0; i < 4; i++) {
            assertEquals(texts[i], tabs.getTabAt(i).getText().toString());
            assertTrue(tabs.getTabAt(i).getIcon() != null);
        }
        // Position 1, the Black list tab, is the one selected after setup, not the first tab.
        assertEquals(1, tabs.getSelectedTabPosition());
        // Setup alone makes the activity ask for BlockService; the shadow only records the intent
        // and does not run the service.
        assertEquals(BlockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Calling onOptionsItemSelected with a RoboMenuItem tests the menu handling without
        // inflating or opening the menu.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_whitelist));
        assertEquals(WhitelistActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerIsHiddenOnTheFirstStartOnShortScreensAndOffline() {
        View ads = Robolectric.buildActivity(CallBlockerActivity.class).setup().get().findViewById(R.id.layoutAds);
        assertEquals(View.GONE, ads.getVisibility());

        // A later start on a tall screen, online: the banner shows.
        ActivityController<CallBlockerActivity> later = Robolectric.buildActivity(CallBlockerActivity.class).setup();
        ads = later.get().findViewById(R.id.layoutAds);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals(View.VISIBLE, ((ViewGroup) ads).getChildAt(0).getVisibility());
        // Back after an hour away: a fresh banner replaces the destroyed one.
        later.pause().stop();
        // 7200000 ms is two hours, so the stored start time is set two hours in the past before
        // the activity comes back.
        PrefUtils.putLongPref(app, "pref_app_start_time", System.currentTimeMillis() - 7200000);
        later.restart().resume();
        // A banner's destroy clears its text, so reading "Ad" from child 0 shows that a new banner
        // was added after the restart.
        assertEquals("Ad", ((TextView) ((ViewGroup) ads).getChildAt(0)).getText().toString());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored before the short-screen check,
        // which then differs from the tall case only in screen height.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ads = Robolectric.buildActivity(CallBlockerActivity.class).setup().get().findViewById(R.id.layoutAds);
        assertEquals(View.GONE, ads.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The new qualifiers apply to activities built afterwards; 470 dp high is the short
        // screen.
        RuntimeEnvironment.setQualifiers("w320dp-h470dp");
        ads = Robolectric.buildActivity(CallBlockerActivity.class).setup().get().findViewById(R.id.layoutAds);
        assertEquals(View.GONE, ads.getVisibility());
    }
}
