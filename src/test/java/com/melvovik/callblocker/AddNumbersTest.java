/*
 * Robolectric tests that drive the add dialog of the main screen and the whitelist screen through
 * AddManuallyActivity and AddListActivity, then check the stored lists and what CallBlocker
 * blocks. They also unit-check NumberListAdapter's name and number filtering. Each test starts
 * with the needed permissions granted, a fake contacts provider and reset caches. Helpers run the
 * main looper so that posted and background work finishes before the asserts. Screens started for
 * a result are opened by hand from the recorded intent, because Robolectric only records such
 * starts.
 */
package com.melvovik.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The add dialog and its two screens, and the filter rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AddNumbersTest {
    /**
     * Granted in setUp, so no screen stops to ask for a permission.
     */
    static final String[] PERMISSIONS = {
            Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /** The phone's contacts: two people, one number each. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only phone-number queries are answered; any other contacts URI gets a null cursor.
            if (!Phone.CONTENT_URI.equals(uri)) return null;
            MatrixCursor cursor = new MatrixCursor(new String[] {
                    Phone.CONTACT_ID, Phone.NUMBER, Phone.DISPLAY_NAME, Phone.PHOTO_THUMBNAIL_URI });
            // Numbers keep their spaces, so the tests also check that the stored forms are
            // stripped, e.g. +49 151 12345678 becomes +4915112345678.
            cursor.addRow(new Object[] { 1L, "+33 6 98 76 54 32", "Alice Martin", null });
            cursor.addRow(new Object[] { 2L, "+49 151 12345678", "Bob Jones", null });
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Application app;
    /**
     * Kept so that tearDown can destroy the service that startMain created.
     */
    private ServiceController<BlockService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        resetCaches(app);
        // Registered under the real contacts authority, so the app's contact queries reach
        // Contacts.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
    }

    /** The app's process-wide caches, brought in line with the fresh tables of a test. */
    static void resetCaches(Application app) {
        // Static state outlives a single test in the same process, so it is cleared and reloaded
        // from the fresh tables.
        ContactInfoManager.sharedInfo = null;
        BlockListCache.clearBlockedNumbers();
        BlockListCache.reload(app);
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    /** The main screen, with the blocking service it starts running. */
    CallBlockerActivity startMain() {
        // setup runs create, start and resume, which starts the blocking service.
        CallBlockerActivity main = Robolectric.buildActivity(CallBlockerActivity.class).setup().get();
        // Builds BlockService from the intent the activity started, so the service runs as the app
        // would start it.
        service = Robolectric.buildService(BlockService.class, shadowOf(app).getNextStartedService()).create();
        settle();
        return main;
    }

    static void settle() {
        // Runs main-looper tasks due within the next 100 ms, including work posted back by
        // background threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper until the background work behind condition is done. */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Polls up to 300 times with a 10 ms sleep, so about three seconds of real time plus
        // looper time, before giving up.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(10);
            settle();
        }
        // Checks once more so that a timeout fails the test here.
        assertTrue(condition.call());
    }

    /** Picks option from the list of the dialog on top and returns all the labels it offered. */
    static ArrayList<String> choose(String option) {
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ArrayList<String> labels = new ArrayList<>();
        for (int i = 0; i < options.getAdapter().getCount(); i++) labels.add(options.getAdapter().getItem(i).toString());
        int index = labels.indexOf(option);
        assertTrue(option, index >= 0);
        // The index doubles as the row id, and a null view is enough for the dialog's item
        // listener.
        options.performItemClick(null, index, index);
        settle();
        return labels;
    }

    /** Taps the screen's add button and picks option from the add dialog. */
    static void pick(Activity activity, String option, String... expectedOptions) {
        activity.findViewById(R.id.buttonAdd).performClick();
        settle();
        // Compares the whole option list in order, so an extra, missing or moved option fails the
        // test.
        assertEquals(Arrays.asList(expectedOptions), choose(option));
    }

    /** Opens the screen the caller started for a result, as Android would. */
    static <T extends Activity> T follow(Activity caller, Class<T> screen, int requestCode) {
        // Consumes the recorded start, so each follow call takes the next screen in order.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // Uses the caller's intent, so extras such as the add type reach the new screen.
        T opened = Robolectric.buildActivity(screen, started.intent).setup().get();
        settle();
        return opened;
    }

    /** Types number into AddManuallyActivity and taps its add button, shown only once there is text. */
    static void addByHand(AddManuallyActivity manual, String number) {
        View add = manual.findViewById(R.id.buttonAdd);
        assertEquals(View.GONE, add.getVisibility());
        ((EditText) manual.findViewById(R.id.editNumber)).setText(number);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        assertTrue(manual.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(manual).getResultCode());
    }

    @Test
    public void addDialogAddsByHandAsPrefixAndFromTheFilteredContacts() throws Exception {
        CallBlockerActivity main = startMain();
        String fromContacts = app.getString(R.string.from_contacts), input = app.getString(R.string.input_number);
        String startsWith = app.getString(R.string.starts_with);

        // Black list, Starts with: stored as a pattern ending in "?".
        pick(main, startsWith, fromContacts, input, startsWith);
        // 10002 is the request code for adding to the black list; the whitelist uses 10001 below.
        AddManuallyActivity manual = follow(main, AddManuallyActivity.class, 10002);
        assertTrue(((CheckBox) manual.findViewById(R.id.checkStartsWith)).isChecked());
        addByHand(manual, "+44 20");
        // Spaces are dropped and the trailing ? marks a prefix: "+44 20" becomes "+4420?".
        assertEquals(Collections.singletonList("+4420?"), new ArrayList<>(BlockList.getPatternPhoneNumbers(app)));

        // Black list, From contacts: Bob Jones's row is ticked, "jo" leaves only him, and he is added.
        pick(main, fromContacts, fromContacts, input, startsWith);
        AddListActivity picker = follow(main, AddListActivity.class, 10002);
        final ListView list = picker.findViewById(R.id.listNumbers);
        assertEquals(2, list.getAdapter().getCount());
        // Does not rely on the order of the contact rows.
        int bob = ((NumberListAdapter) list.getAdapter()).getItemAt(0).info.displayName.equals("Bob Jones") ? 0 : 1;
        list.getChildAt(bob).performClick();
        ((EditText) picker.findViewById(R.id.editNumberFilter)).setText("jo");
        // The filter runs off the main thread, so the test polls until one row is left.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Bob Jones", ((NumberListAdapter) list.getAdapter()).getItemAt(0).info.displayName);
        picker.findViewById(R.id.buttonAdd).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Only the ticked contact is stored, in its stripped form.
        assertTrue(BlockList.isPhoneListed(app, "+4915112345678"));
        assertFalse(BlockList.isPhoneListed(app, "+33698765432"));

        // Whitelist, Input number: no Starts with there; the screen reloads on the result.
        WhitelistActivity whitelist = Robolectric.buildActivity(WhitelistActivity.class).setup().get();
        pick(whitelist, input, fromContacts, input);
        ShadowActivity.IntentForResult started = shadowOf(whitelist).peekNextStartedActivityForResult();
        AddManuallyActivity manualWhite = follow(whitelist, AddManuallyActivity.class, 10001);
        assertEquals(View.GONE, manualWhite.findViewById(R.id.checkStartsWith).getVisibility());
        addByHand(manualWhite, "+44 20 7946 0000");
        assertTrue(BlockList.isInWhitelist(app, "+442079460000"));
        // Delivers onActivityResult by hand; the list then shows the new entry.
        shadowOf(whitelist).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(1, ((ListView) whitelist.findViewById(R.id.listWhitelist)).getAdapter().getCount());

        // What the running service's CallBlocker makes of them.
        assertTrue(BlockListCache.getInstance() != null);
        // Matches the +4420? prefix.
        assertTrue(CallBlocker.isBlocked(app, "+442071234567"));
        // Has the same prefix but is whitelisted, and the whitelist wins.
        assertFalse(CallBlocker.isBlocked(app, "+442079460000"));
        assertTrue(CallBlocker.isBlocked(app, "+4915112345678"));
        // Alice was never ticked, so she is not blocked.
        assertFalse(CallBlocker.isBlocked(app, "+33698765432"));
    }

    /**
     * Builds a list item for a contact with name and numbers, as AddListActivity would show it.
     */
    static ContactSelection entry(String name, String... numbers) {
        ContactInfo info = new ContactInfo();
        info.displayName = name;
        info.phoneNumbers.addAll(Arrays.asList(numbers));
        return new ContactSelection(info);
    }

    /** Names shown by NumberFilter for filter. */
    static ArrayList<String> filtered(NumberListAdapter adapter, String filter) throws Exception {
        // A one-slot array, because the lambda cannot assign a local variable.
        final boolean[] done = { false };
        // The callback runs on the main looper once the background filtering has been published.
        adapter.getFilter().filter(filter, count -> done[0] = true);
        waitFor(() -> done[0]);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(adapter.getItemAt(i).info.displayName);
        return names;
    }

    @Test
    public void matchesFilterTakesWordPrefixesInOrder() {
        NumberListAdapter adapter = new NumberListAdapter(app, new ArrayList(), new CheckBox(app));
        // Each filter word must start the matching name word, in order: dr starts "driver".
        assertTrue(adapter.matchesFilter("adam driver", "dr"));
        assertTrue(adapter.matchesFilter("adam driver", "a d"));
        assertTrue(adapter.matchesFilter("adam driver", "adam driver"));
        // ri sits inside a word, not at its start.
        assertFalse(adapter.matchesFilter("adam driver", "ri"));
        assertFalse(adapter.matchesFilter("adam driver", "adam x"));
        // matchesFilter itself is case-sensitive; filtered still finds "Adam Driver" for "a d", so
        // case is folded before it is called.
        assertFalse(adapter.matchesFilter("Adam Driver", "adam"));
    }

    @Test
    public void numberFilterMatchesNamesAndNumberPrefixesWithOrWithoutPlus() throws Exception {
        ArrayList items = new ArrayList(Arrays.asList(
                entry("Adam Driver", "+441234567"), entry("Eve", "555 1234", "+3361"), entry(null, "+4420")));
        NumberListAdapter adapter = new NumberListAdapter(app, items, new CheckBox(app));

        assertEquals(Arrays.asList("Adam Driver"), filtered(adapter, "a d"));
        // A number prefix matches with or without the leading + of the stored number.
        assertEquals(Arrays.asList("Adam Driver"), filtered(adapter, "4412"));
        assertEquals(Arrays.asList("Adam Driver"), filtered(adapter, "+4412"));
        // The dash in the filter and the space in "555 1234" are both ignored.
        assertEquals(Arrays.asList("Eve"), filtered(adapter, "555-12"));
        // Any of a contact's numbers can match, not only the first: 336 hits Eve's +3361.
        assertEquals(Arrays.asList("Eve"), filtered(adapter, "336"));
        // No name: the first number is matched as text, and as a number.
        assertEquals(Arrays.asList((String) null), filtered(adapter, "+442"));
        // Digits 44 start both +441234567 and +4420 but not Eve's numbers.
        assertEquals(Arrays.asList("Adam Driver", null), filtered(adapter, "44"));
        // 1234 occurs inside numbers but starts none of them, so nothing matches.
        assertEquals(Arrays.asList(), filtered(adapter, "1234"));
        // An empty filter keeps every item.
        assertEquals(3, filtered(adapter, "").size());
    }
}
