/*
 * Robolectric test of the whitelist screen. An allowed number is added, and BlockService is
 * started so that BlockListCache loads it. WhitelistActivity then lists it. Tapping the row opens
 * a dialog whose first item removes the number from both the stored whitelist and the cache, and
 * the list empties. The home item then finishes the screen.
 */
package com.melvovik.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WhitelistTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void whitelistScreenListsAllowedNumbersDeletesThemAndCloses() {
        shadowOf(app).grantPermissions(PermissionGateTest.PERMISSIONS);
        BlockList.addWhitelistNumber(app, "+1 202-555-0123");
        // Starting the service is what fills BlockListCache from the stored whitelist before the
        // check.
        Robolectric.buildService(BlockService.class).create().startCommand(0, 1);
        // The cache key is the last seven digits of the number as entered: 202-555-0123 gives
        // 5550123.
        assertTrue(BlockListCache.allowedNumbers.containsKey("5550123"));

        WhitelistActivity activity = Robolectric.buildActivity(WhitelistActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listWhitelist);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("+1 202-555-0123", ((ContactInfo) list.getAdapter().getItem(0)).displayName);

        shadowOf(list).performItemClick(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertTrue(BlockList.getWhitelistNumbers(app).isEmpty());
        assertFalse(BlockListCache.allowedNumbers.containsKey("5550123"));
        // The list is looked up again, and its adapter now has no rows.
        assertEquals(0, ((ListView) activity.findViewById(R.id.listWhitelist)).getAdapter().getCount());

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
