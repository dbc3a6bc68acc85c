/*
 * Tests the black-list tab of CallBlockerActivity against three things at once: the stored list,
 * the in-memory BlockListCache and the answer of CallBlocker.isBlocked. Before each test, setup
 * grants the permissions listed in PermissionGateTest and starts BlockService, so a cache exists
 * while numbers are added, deleted one at a time from a row dialog, or all deleted from the menu.
 * After each step, the assertions check that storage, cache and blocking decision agree.
 */
package com.melvovik.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BlackListTest {
    /**
     * JUnit makes a new instance for each test method, so this field is read again for every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantPermissionsAndStartTheService() {
        shadowOf(app).grantPermissions(PermissionGateTest.PERMISSIONS);
        // create() and then startCommand with flags 0 and start id 1 leave the service running
        // before any number is added.
        Robolectric.buildService(BlockService.class).create().startCommand(0, 1);
    }

    @Test
    public void blackListTabListsSortedNumbersAndDeletesThem() {
        CallUtils.addPhoneNumber(app, "+12025550177");
        CallUtils.addPhoneNumber(app, "+12025550123");
        // Both numbers went straight to storage, so the cache is reloaded to hold them before the
        // activity reads the list.
        BlockListCache.reload(app);
        CallBlockerActivity activity = Robolectric.buildActivity(CallBlockerActivity.class).setup().get();
        // Idling the main looper runs the posted work that fills the list adapter.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.listBlockedPhones);
        assertEquals(2, list.getAdapter().getCount());
        // Rows are ordered by number, so ...0123 comes first although it was added second;
        // displayName holds the formatted form, not the stored digits.
        assertEquals("+1 202-555-0123", ((ContactInfo) list.getAdapter().getItem(0)).displayName);
        assertEquals("+1 202-555-0177", ((ContactInfo) list.getAdapter().getItem(1)).displayName);
        assertTrue(CallBlocker.isBlocked(app, "+12025550123"));

        // Tapping row 0 opens its options dialog, and option index 0 deletes that number.
        shadowOf(list).performItemClick(0);
        AlertDialog rowDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        rowDialog.getListView().performItemClick(null, 0, 0);
        assertEquals(1, BlockList.getPhoneNumbers(app).size());
        // The cache key is the last seven digits: "+12025550123" gives "5550123", and that key
        // must be gone as well as the stored row.
        assertFalse(BlockListCache.blockedNumbers.containsKey("5550123"));
        assertFalse(CallBlocker.isBlocked(app, "+12025550123"));
        // The view is looked up again because the list is rebuilt after a delete.
        list = activity.findViewById(R.id.listBlockedPhones);
        assertEquals(1, list.getAdapter().getCount());

        // Delete all asks first, and only the positive button clears the list.
        shadowOf(activity).clickMenuItem(R.id.delete_all);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the deletion finish before storage, cache and the empty-list text are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, BlockList.getPhoneNumbers(app).size());
        assertTrue(BlockListCache.blockedNumbers.isEmpty());
        assertFalse(CallBlocker.isBlocked(app, "+12025550177"));
        TextView empty = activity.findViewById(R.id.textNoBlacklisted);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(empty.getText().toString().contains("Tap + to add"));
    }

    @Test
    public void aDeletedPrefixRingsAgainAfterTheServiceWasReloaded() {
        // Added by hand while the service runs (AddManuallyActivity), then the app is updated.
        CallUtils.addPhonePattern(app, "1202?");
        // The pattern is stored and also put into the running cache by hand, as happens when an
        // entry is added while the service runs.
        BlockListCache.addNumber(app, "1202?");
        // The package-replaced intent goes straight to UpdateReceiver, and the prefix "1202" still
        // blocks "+12025550123" afterwards.
        new UpdateReceiver().onReceive(app, new android.content.Intent(android.content.Intent.ACTION_MY_PACKAGE_REPLACED));
        assertTrue(CallBlocker.isBlocked(app, "+12025550123"));

        CallBlockerActivity activity = Robolectric.buildActivity(CallBlockerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The pattern is the only entry, so row 0 is that pattern and option 0 deletes it.
        shadowOf((ListView) activity.findViewById(R.id.listBlockedPhones)).performItemClick(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The number must ring again, so the delete has to reach the cache that was rebuilt by the
        // update.
        assertFalse(CallBlocker.isBlocked(app, "+12025550123"));
    }
}
