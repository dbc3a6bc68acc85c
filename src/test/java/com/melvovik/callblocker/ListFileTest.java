/*
 * Tests the black list's Save to file and Load from file menu items, using helpers from
 * AddNumbersTest to reset caches, settle pending work, wait for a condition and pick entries in
 * the file browser. Saving writes blacklist.txt in a folder named after the app on external
 * storage, shows the file's path and asks before overwriting an existing file. Loading passes the
 * file to AddListActivity, where only the numbers that are checked get added. A file that cannot
 * be read gives an error toast and starts nothing.
 */
package com.melvovik.callblocker;

import static com.melvovik.callblocker.AddNumbersTest.choose;
import static com.melvovik.callblocker.AddNumbersTest.settle;
import static com.melvovik.callblocker.AddNumbersTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/** The black list's menu Save to file and Load from file. */
@RunWith(RobolectricTestRunner.class)
public class ListFileTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Permissions are granted and caches reset so that each test starts from the same state.
        shadowOf(app).grantPermissions(AddNumbersTest.PERMISSIONS);
        AddNumbersTest.resetCaches(app);
    }

    CallBlockerActivity startMain() {
        CallBlockerActivity main = Robolectric.buildActivity(CallBlockerActivity.class).setup().get();
        // Settling lets the activity's pending work finish before any menu item is clicked.
        settle();
        return main;
    }

    File listFile() {
        // The save location: external storage, then a folder named app_name, then blacklist.txt.
        return new File(new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name)), "blacklist.txt");
    }

    static void write(File file, String text) throws Exception {
        // mkdirs creates the folder, which does not exist yet on fresh storage.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void saveWritesTheBlackListAndShowsItsPathAskingBeforeOverwriting() throws Exception {
        CallUtils.addPhoneNumber(app, "+33698765432");
        CallUtils.addPhonePattern(app, "+4420?");
        CallBlockerActivity main = startMain();

        shadowOf(main).clickMenuItem(R.id.save_to_file);
        settle();
        File file = listFile();
        // Compared as sets because line order is not part of the contract; plain numbers and '?'
        // patterns are both written, one per line.
        assertEquals(new HashSet<>(Arrays.asList("+33698765432", "+4420?")), new HashSet<>(Files.readAllLines(file.toPath())));
        TextView message = latestDialog().findViewById(android.R.id.message);
        // The message is the file_save_dialog text followed directly by the absolute path.
        assertEquals(app.getString(R.string.file_save_dialog) + file.getAbsolutePath(), message.getText().toString());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The file is there now: saving again asks first, and Yes writes the list anew.
        CallUtils.addPhoneNumber(app, "+4915112345678");
        shadowOf(main).clickMenuItem(R.id.save_to_file);
        settle();
        assertEquals(app.getString(R.string.file_overwrite_dialog),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // After Yes, the file holds the three current entries instead of the old two plus the new
        // three.
        assertEquals(3, Files.readAllLines(file.toPath()).size());
    }

    @Test
    public void loadReadsTheFileAndAddsWhatIsChecked() throws Exception {
        write(listFile(), "+33698765432\n+4915112345678\n");
        CallBlockerActivity main = startMain();

        // The list file exists: Load reads it, Select would browse for another.
        shadowOf(main).clickMenuItem(R.id.load_from_file);
        settle();
        // Because the list file exists, the dialog's positive button loads it.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // waitFor polls until an activity start has been recorded.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddListActivity.class.getName(), intent.getComponent().getClassName());
        // The add type extra must be 6; the default 0 would mean the extra was missing.
        assertEquals(6, intent.getIntExtra(ExtraKeys.extraAddType, 0));

        AddListActivity picker = Robolectric.buildActivity(AddListActivity.class, intent).setup().get();
        settle();
        ListView list = picker.findViewById(R.id.listNumbers);
        assertEquals(2, list.getAdapter().getCount());
        // Only the second row is checked, so only "+4915112345678" is added and "+33698765432"
        // stays unblocked.
        list.getChildAt(1).findViewById(R.id.checkNumber).performClick();
        picker.findViewById(R.id.buttonAdd).performClick();
        // Pressing Add finishes the picker.
        assertTrue(picker.isFinishing());

        assertEquals(Arrays.asList("+4915112345678"), new ArrayList<>(BlockList.getPhoneNumbers(app)));
        assertTrue(CallBlocker.isBlocked(app, "+4915112345678"));
        assertFalse(CallBlocker.isBlocked(app, "+33698765432"));
    }

    @Test
    public void aFileThatCannotBeReadGivesTheErrorToast() throws Exception {
        // A file outside the app's folder, reached only through the browser.
        File picked = new File(new File(Environment.getExternalStorageDirectory(), "lists"), "numbers.txt");
        write(picked, "+33698765432\n");
        CallBlockerActivity main = startMain();

        // No list file yet: the file browser opens at once, at the storage root.
        shadowOf(main).clickMenuItem(R.id.load_from_file);
        settle();
        // The browser goes into lists/, back up with "..", then in again, so going up is covered
        // as well.
        choose("lists/");
        choose("..");
        choose("lists/");
        // The file is deleted after it has been listed, so the browser still offers it but reading
        // it fails.
        assertTrue(picked.delete());
        // choose returns the entries shown at the moment of picking: ".." and "numbers.txt".
        assertEquals(Arrays.asList("..", "numbers.txt"), choose("numbers.txt"));

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.file_loading_error), ShadowToast.getTextOfLatestToast());
        // After the error, no AddListActivity is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
