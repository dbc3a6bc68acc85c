/*
 * Tests BlockService end to end under Robolectric: a ringing call is ended, recorded in the
 * callsms table, notified and removed from the call log. It also covers the ongoing status
 * notification and how it is switched off, starting on boot, reloading on a package update, and
 * the rules CallBlocker.isBlocked applies both with and without the service's cache. The nested
 * fakes stand in for what Robolectric lacks: a TelecomManager that counts endCall(), and content
 * providers registered under the real call log and contacts authorities. Tests drive the code with
 * broadcasts and preference changes, then idle the main looper so queued work has run before
 * anything is asserted.
 */
package com.melvovik.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** BlockService, its notifications and the rules of CallBlocker. */
@RunWith(RobolectricTestRunner.class)
public class BlockServiceTest {
    /**
     * Set in setUp, before each test.
     */
    private Application app;
    /**
     * Used to read the status and blocked-call notifications by their ids.
     */
    private NotificationManager notifications;

    /** Counts endCall(); Robolectric's own TelecomManager records nothing for it. */
    static class EndCallRecorder extends TelecomManager {
        /**
         * Number of endCall() calls; it starts at zero for each new recorder.
         */
        int ended;

        EndCallRecorder(Context context) { super(context); }

        /**
         * Returns true, so the caller sees the call as ended.
         */
        @Override public boolean endCall() { ended++; return true; }
    }

    /** The phone's call log, which Robolectric does not provide. */
    public static class CallLogProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create(null) opens an in-memory database, so each provider instance
            // starts with an empty calls table.
            db = SQLiteDatabase.create(null);
            // The columns match the CallLog.Calls fields the test inserts: number, date, type and
            // duration.
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, type INTEGER, duration INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI is ignored and each query runs on the one table with the caller's selection,
            // so the service's lookups and the test's count see the same rows.
            return db.query("calls", projection, selection, args, null, null, sortOrder);
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the given URI, the form a provider's insert returns.
            return ContentUris.withAppendedId(uri, db.insert("calls", null, values));
        }

        @Override public int delete(Uri uri, String selection, String[] args) { return db.delete("calls", selection, args); }

        /**
         * Updates change nothing and report zero rows.
         */
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override public String getType(Uri uri) { return null; }
    }

    /** Contacts holding one known number, for the unknown-caller rule. */
    public static class ContactsProvider extends CallLogProvider {
        static final String KNOWN = "+12125550133";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Phone lookup matches loosely and returns the number as stored; data rows match exactly.
            boolean match = args != null ? KNOWN.equals(args[0]) : KNOWN.endsWith(uri.getLastPathSegment());
            // A match gives one row with raw contact id 7; a miss gives an empty cursor with the
            // same two columns.
            MatrixCursor cursor = new MatrixCursor(new String[] { "number", "raw_contact_id" });
            if (match) {
                cursor.addRow(new Object[] { KNOWN, 7L });
            }
            return cursor;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A ringing call as the PHONE_STATE broadcast reports it.
    static void ring(Context context, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        context.sendBroadcast(intent);
        // Idling here means the receiver has handled the broadcast by the time ring returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String statusText() {
        // With no status notification this line returns null and the next line throws instead of
        // failing an assertion.
        Notification icon = shadowOf(notifications).getNotification(BlockService.STATUS_NOTIFICATION_ID);
        // The icon must carry FLAG_ONGOING_EVENT, so it stays as long as the service keeps it.
        assertTrue((icon.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        return icon.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void blackListedCallIsEndedSavedRemovedFromTheLogAndNotified() {
        EndCallRecorder telecom = new EndCallRecorder(app);
        // The recorder replaces the telecom service, so the count in ended shows how many calls
        // were hung up.
        shadowOf(app).setSystemService(Context.TELECOM_SERVICE, telecom);
        // Registered under CallLog.AUTHORITY, so CallLog.Calls.CONTENT_URI resolves to the fake.
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        CallUtils.addPhoneNumber(app, "+12025550143");
        CallUtils.addPhoneNumber(app, "+12025550199");
        // This whitelisted number shares its last seven digits, "5550199", with the black-listed
        // "+12025550199".
        BlockList.addWhitelistNumber(app, "+13105550199");
        ServiceController<BlockService> service = Robolectric.buildService(BlockService.class).create();

        ring(app, "+12025550143");
        // The running service's listener reports the same call: it is handled once.
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The same call reported through the telephony state listener must not end a second time,
        // so ended stays at 1.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "+12025550143");
        // Whitelisted (same last seven digits as a black-listed number) and unlisted numbers ring on.
        ring(app, "+13105550199");
        ring(app, "+14155550123");

        // Only "+12025550143" is ended: the whitelisted and the unlisted numbers are not.
        assertEquals(1, telecom.ended);
        // The callsms table gets exactly one row for the blocked call, holding its number and
        // TYPE_CALL.
        Cursor calls = app.getContentResolver().query(CallSmsTable.CONTENT_URI, null, null, null, null);
        assertEquals(1, calls.getCount());
        calls.moveToFirst();
        assertEquals("+12025550143", calls.getString(calls.getColumnIndex("phone")));
        assertEquals(BlockService.TYPE_CALL, calls.getInt(calls.getColumnIndex("type")));
        calls.close();
        Notification n = shadowOf(notifications).getNotification(NotificationHelper.BLOCKED_NOTIFICATION_ID);
        // The text is the notification_call_blocked format with the number filled in.
        assertEquals(app.getString(R.string.notification_call_blocked, "+12025550143"), n.extras.getString(Notification.EXTRA_TEXT));

        // Once the call has ended, its call log row is removed.
        ContentValues row = new ContentValues();
        row.put(CallLog.Calls.NUMBER, "+12025550143");
        row.put(CallLog.Calls.DATE, System.currentTimeMillis());
        row.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        row.put(CallLog.Calls.DURATION, 0);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
        // An unanswered outgoing call to that number stays in the log.
        row.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
        // Moving the clock forward by CALL_LOG_DELAY_MILLIS runs the delayed clean-up, which
        // removes the missed row but keeps the outgoing one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BlockService.CALL_LOG_DELAY_MILLIS));
        Cursor log = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        assertEquals(1, log.getCount());
        log.moveToFirst();
        assertEquals(CallLog.Calls.OUTGOING_TYPE, log.getInt(log.getColumnIndex(CallLog.Calls.TYPE)));
        // The service is destroyed before the activity part, so its listener no longer runs.
        service.destroy();

        // The notification opens LogViewActivity, which opens the main screen on the Blocked calls tab.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
        // This is the intent the notification's PendingIntent was built with.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        Robolectric.buildActivity(LogViewActivity.class, open).create();
        // LogViewActivity starts the main activity; that started intent is then used to build
        // CallBlockerActivity.
        Intent main = shadowOf(app).getNextStartedActivity();
        CallBlockerActivity activity = Robolectric.buildActivity(CallBlockerActivity.class, main).setup().get();
        // Page 2 is the Blocked calls tab; DataProviderTest selects tab 2 for the same list.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void statusBarIconShowsWhileRunningAndGoesAfterConfirmedSwitchOff() {
        ServiceController<BlockService> service = Robolectric.buildService(BlockService.class).create();
        // Creating the service is enough for the status icon to appear with the "on" text.
        assertEquals(app.getString(R.string.blocking_calls_on), statusText());
        PrefUtils.putBoolPref(app, "pref_block_calls_option", false);
        BlockService.updateBlockingState(app);
        // With the master switch off, updateBlockingState changes the icon text instead of
        // removing the icon.
        assertEquals(app.getString(R.string.blocking_calls_off), statusText());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.settings_container);
        // Clicking the preference shows a warning dialog; the value changes only once the dialog
        // is confirmed.
        fragment.findPreference("pref_show_status_bar_icon").performClick();
        // The icon stays until the warning is confirmed.
        assertTrue(PrefUtils.getBoolPref(app, "pref_show_status_bar_icon", false));
        assertEquals(app.getString(R.string.blocking_calls_off), statusText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirmed change cancel the notification before the checks.
        idle();

        assertFalse(PrefUtils.getBoolPref(app, "pref_show_status_bar_icon", true));
        assertNull(shadowOf(notifications).getNotification(BlockService.STATUS_NOTIFICATION_ID));
        // The service keeps running without its icon; only destroy() stops it.
        assertTrue(BlockService.isRunning());
        service.destroy();
        assertFalse(BlockService.isRunning());
    }

    @Test
    public void bootStartsTheServiceAndAnUpdateReloadsOrStartsIt() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // getNextStartedService takes the recorded start off the queue, so the next check sees
        // only the start caused by the update.
        assertEquals(BlockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        idle();
        // With no service running, a package update starts one, just as boot does.
        assertEquals(BlockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ServiceController<BlockService> service = Robolectric.buildService(BlockService.class).create();
        // The running service decides from its cache until it reloads.
        PrefUtils.putBoolPref(app, "pref_block_all_calls", true);
        // The preference is only in storage; the running service's cached rules still let the call
        // ring.
        assertFalse(CallBlocker.isBlocked(app, "+14155550188"));
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        idle();
        // With the service running, the update reloads it rather than starting another: no start
        // is recorded, and block-all now applies.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(CallBlocker.isBlocked(app, "+14155550188"));
        service.destroy();
    }

    private void setFlag(String key, boolean value) {
        PrefUtils.putBoolPref(app, key, value);
        // In the cached pass, reloading makes the running service see the new preference before
        // the next assertion.
        BlockService.reload();
    }

    @Test
    public void callBlockerRulesWithAndWithoutTheServiceCache() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        CallUtils.addPhoneNumber(app, "+12125550111");
        CallUtils.addPhoneNumber(app, "+12125550122");
        // "+12125550122" is both black-listed and whitelisted, to show that the whitelist wins.
        BlockList.addWhitelistNumber(app, "+12125550122");
        CallUtils.addPhonePattern(app, "+4420?");

        // The same assertions run twice: first with no service, where getInstance() is null, then
        // with a running service and its cache.
        for (boolean cached : new boolean[] { false, true }) {
            ServiceController<BlockService> service = cached ? Robolectric.buildService(BlockService.class).create() : null;
            assertEquals(cached, BlockListCache.getInstance() != null);

            // Black list by the last seven digits, whitelist first, starts-with prefix.
            assertTrue(CallBlocker.isBlocked(app, "+12125550111"));
            // "3125550111" has a different area code but the same last seven digits, "5550111", so
            // it is blocked.
            assertTrue(CallBlocker.isBlocked(app, "3125550111"));
            assertFalse(CallBlocker.isBlocked(app, "+12125550122"));
            // "+442079460018" begins with "+4420", the part of the pattern before '?'.
            assertTrue(CallBlocker.isBlocked(app, "+442079460018"));
            assertFalse(CallBlocker.isBlocked(app, "+14155550123"));
            // A null number is not blocked while the hidden-number rule is off.
            assertFalse(CallBlocker.isBlocked(app, null));

            // Master switch off: nothing is blocked.
            setFlag("pref_block_calls_option", false);
            assertFalse(CallBlocker.isBlocked(app, "+12125550111"));
            setFlag("pref_block_calls_option", true);

            // Block all: every number but whitelisted ones.
            setFlag("pref_block_all_calls", true);
            assertTrue(CallBlocker.isBlocked(app, "+14155550123"));
            // Even with block-all on, the whitelisted number rings.
            assertFalse(CallBlocker.isBlocked(app, "+12125550122"));
            setFlag("pref_block_all_calls", false);

            // Hidden numbers.
            setFlag("pref_block_hidden_calls", true);
            assertTrue(CallBlocker.isBlocked(app, null));
            // Both null and the empty string count as hidden.
            assertTrue(CallBlocker.isBlocked(app, ""));
            assertFalse(CallBlocker.isBlocked(app, "+14155550123"));
            setFlag("pref_block_hidden_calls", false);

            // Unknown callers: numbers of no contact.
            setFlag("pref_block_unknown_calls", true);
            assertTrue(CallBlocker.isBlocked(app, "+14155550123"));
            // ContactsProvider finds KNOWN, so that caller rings while numbers of no contact are
            // blocked.
            assertFalse(CallBlocker.isBlocked(app, ContactsProvider.KNOWN));
            setFlag("pref_block_unknown_calls", false);

            if (service != null) {
                // Destroying the service clears the cache before the next pass or test.
                service.destroy();
            }
        }
    }
}
