/*
 * Tests the provider behind the phones, callsms and whitelist tables in two ways: through the
 * Blocked calls tab and through the list helpers. The first test fills callsms, opens tab 2 and
 * checks row order, text formats and each row's dialog options, whose choices write to the black
 * list or whitelist, dial the number or delete the row. The other tests check suffix matching,
 * which entries count as '?' patterns, and that different spellings of one number are stored only
 * once. The list helpers wait for the CursorLoader by idling the main looper in a bounded loop.
 */
package com.melvovik.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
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
import org.robolectric.shadows.ShadowSystem;

import java.util.ArrayList;
import java.util.Arrays;

/** The provider behind the phones, callsms and whitelist tables. */
@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void addBlockedCall(String phone, long time) {
        ContentValues values = new ContentValues();
        values.put("phone", phone);
        values.put("time", time);
        values.put("type", 1);
        app.getContentResolver().insert(CallSmsTable.CONTENT_URI, values);
    }

    private int count(Uri uri) {
        Cursor cursor = app.getContentResolver().query(uri, null, null, null, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    // The CursorLoader reads on a background thread; the main looper delivers its result.
    private static void waitForCount(ListView list, int expected) throws InterruptedException {
        // The loop runs at most 200 rounds of 10 ms, about two seconds, and the assertion after it
        // reports the count actually seen.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() != expected); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(expected, list.getAdapter().getCount());
    }

    private static String rowText(ListView list, int position, int viewId) {
        // A null convertView makes the adapter inflate a fresh row, so its text can be read
        // without laying out the list.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    // Taps a row and returns the options its dialog offers.
    private static AlertDialog tapRow(ListView list, int position, String... expectedOptions) {
        // The adapter's item id is passed along, so the click handler gets the row's id as well as
        // its position.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = dialog.getListView();
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            texts.add(options.getAdapter().getItem(i).toString());
        }
        // The dialog must offer exactly these options in this order, because callers then pick one
        // by index.
        assertEquals(Arrays.asList(expectedOptions), texts);
        return dialog;
    }

    private static void choose(AlertDialog dialog, int option) {
        // The option index is also passed as the id, and idling lets the chosen action and any
        // list reload run.
        dialog.getListView().performItemClick(null, option, option);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void blockedCallsTabListsCallsNewestFirstAndTheOptionsDoTheirWork() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
        // The clock Android's date code reads under Robolectric.
        long now = ShadowSystem.currentTimeMillis();
        // 86400000 ms is one day, so newest first the rows are "" (now), +1310 (2 days ago), +1202
        // (3 days ago) and PRIVATE (4 days ago).
        addBlockedCall("+12025550143", now - 3 * 86400000L);
        addBlockedCall("+13105550177", now - 2 * 86400000L);
        addBlockedCall("", now);
        addBlockedCall("PRIVATE", now - 4 * 86400000L);
        // Posted first, so the test can check that opening the tab clears it.
        NotificationHelper.showBlockedNotification(app, "+12025550143");

        CallBlockerActivity activity = Robolectric.buildActivity(CallBlockerActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the tab clears the blocked-call notification.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(NotificationHelper.BLOCKED_NOTIFICATION_ID));

        ListView list = (ListView) activity.findViewById(R.id.listBlocked);
        waitForCount(list, 4);
        // Row 0 is the empty number: it shows hidden_number, and its time as hours and minutes
        // with an optional AM/PM.
        assertEquals(app.getString(R.string.hidden_number), rowText(list, 0, R.id.callsPhone));
        assertTrue(rowText(list, 0, R.id.callsTime).matches("\\d{1,2}:\\d\\d( [AP]M)?"));
        assertTrue(rowText(list, 1, R.id.callsPhone).replaceAll("\\D", "").equals("13105550177"));
        assertTrue(rowText(list, 2, R.id.callsPhone).replaceAll("\\D", "").equals("12025550143"));
        // Older rows show a day and a month word, not a clock time.
        assertTrue(rowText(list, 2, R.id.callsTime).matches("\\d{1,2} \\S+, .*"));

        String black = app.getString(R.string.add_to_blacklist), white = app.getString(R.string.add_to_whitelist);
        String delete = app.getString(R.string.delete), call = app.getString(R.string.call);
        // Option 0 black-lists "+12025550143", which the suffix "5550143" then finds.
        choose(tapRow(list, 2, black, delete, call, white), 0);
        assertTrue(CallUtils.existsInPhones(app, "5550143"));
        // Option 3 whitelists "+13105550177".
        choose(tapRow(list, 1, black, delete, call, white), 3);
        assertTrue(BlockList.hasPhoneSuffixMatch(app, "5550177"));
        // A listed number keeps only Delete and Call.
        choose(tapRow(list, 2, delete, call), 1);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:+12025550143", dial.getData().toString());
        // A number that can't be dialled has no Call option: the third one adds it to the whitelist.
        choose(tapRow(list, 3, black, delete, white), 2);
        assertTrue(BlockList.isInWhitelist(app, "PRIVATE"));
        // A hidden number can only be deleted.
        choose(tapRow(list, 0, delete), 0);
        waitForCount(list, 3);

        activity.findViewById(R.id.buttonDeleteAll).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming Delete all, callsms is empty and the textNoBlocked hint is shown.
        waitForCount(list, 0);
        assertEquals(0, count(CallSmsTable.CONTENT_URI));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textNoBlocked).getVisibility());
    }

    @Test
    public void suffixMatchesAndPatternsReadTheRightRows() {
        CallUtils.addPhoneNumber(app, "+12025550143");
        CallUtils.addPhonePattern(app, "+4420?");
        CallUtils.addPhonePattern(app, "31?0");
        BlockList.addWhitelistNumber(app, "+13105550177");

        // Black list: any stored number ending in the given digits.
        assertTrue(CallUtils.existsInPhones(app, "5550143"));
        assertTrue(CallUtils.existsInPhones(app, "12025550143"));
        assertFalse(CallUtils.existsInPhones(app, "5550144"));
        assertFalse(CallUtils.existsInPhones(app, "1202555"));
        assertFalse(CallUtils.existsInPhones(app, "5550177"));
        // Whitelist: the same suffix rule on its own table.
        assertTrue(BlockList.hasPhoneSuffixMatch(app, "5550177"));
        assertFalse(BlockList.hasPhoneSuffixMatch(app, "5550143"));
        assertFalse(BlockList.hasPhoneSuffixMatch(app, "1310555"));
        // Only entries ending in '?' are prefix patterns.
        assertEquals(Arrays.asList("+4420?"), new ArrayList<Object>(BlockList.getPatternPhoneNumbers(app)));
    }

    @Test
    public void twoSpellingsOfOneNumberAreStoredOnce() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Set before adding, because some of these spellings carry no country code.
        shadowOf(telephony).setSimCountryIso("us");
        CallUtils.addPhoneNumber(app, "(202) 555-0143");
        CallUtils.addPhoneNumber(app, "+1 202-555-0143");
        BlockList.addWhitelistNumber(app, "+1 (310) 555 0177");
        BlockList.addWhitelistNumber(app, "310.555.0177");
        BlockList.addWhitelistNumber(app, "+13105550177");

        // Two black-list spellings and three whitelist spellings collapse to one row each.
        assertEquals(1, count(PhonesTable.CONTENT_URI));
        assertEquals(1, count(WhitelistTable.CONTENT_URI));
        assertTrue(BlockList.isPhoneListed(app, "+12025550143"));
        assertTrue(BlockList.isInWhitelist(app, "+13105550177"));
    }
}
