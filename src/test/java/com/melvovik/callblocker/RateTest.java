/*
 * Robolectric tests of the rating prompt, both as a row at the top of the blocked-numbers list and
 * as a dialog on the main screen opened from the blocked-call notification, and of RateUtils'
 * ten-day rule. The rule keeps its delay start in the default preferences under
 * pref_rate_start_time. age moves that time back to stand for days passing, and freshPrefs wipes
 * the preferences so the rule starts over. Clicks and dismissals post work to the main looper, so
 * settle runs that work before each check.
 */
package com.melvovik.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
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

import java.time.Duration;

/** The rating row, the rating dialog and RateUtils' timing rule. */
@RunWith(RobolectricTestRunner.class)
public class RateTest {
    /**
     * One day in milliseconds. age multiplies it by a day count, so age(11) moves the start back
     * 950400000 ms, past the 864000000 ms of TEN_DAYS.
     */
    static final long DAY = 86400000L;
    static final long TEN_DAYS = 10 * DAY;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(SettingsTest.PERMISSIONS);
        // ContactInfoManager.sharedInfo is static and outlives a single test, so it is cleared
        // before each one.
        ContactInfoManager.sharedInfo = null;
    }

    @Test
    public void ratingRowAndDialog() {
        // A blocked number gives the list a real row below the rating row.
        CallUtils.addPhoneNumber(app, "2025550143");
        // The first call records the delay start and returns false; moving it eleven days back
        // then puts it past the ten-day delay.
        RateUtils.shouldShowRateDialog(app, TEN_DAYS);
        age(11);
        CallBlockerActivity main = Robolectric.buildActivity(CallBlockerActivity.class).setup().get();
        ListView list = main.findViewById(R.id.listBlockedPhones);

        // Later hides the row until the delay has passed again; No ends it.
        assertTrue(hasRateRow(list));
        tapRow(list, R.id.buttonLater);
        assertFalse(hasRateRow(list));
        age(11);
        // refresh rebuilds the list after aging, so the rate rule is checked again.
        BlacklistFragment.refresh();
        tapRow(list, R.id.buttonNo);
        assertFalse(hasRateRow(list));
        // Unlike Later, No keeps the row hidden even thirty days on.
        age(30);
        BlacklistFragment.refresh();
        assertFalse(hasRateRow(list));

        // Yes opens the store page and ends it.
        freshPrefs();
        RateUtils.shouldShowRateDialog(app, TEN_DAYS);
        age(11);
        BlacklistFragment.refresh();
        tapRow(list, R.id.buttonYes);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(hasRateRow(list));

        // The main screen opened from the blocked-call notification asks; dismiss and Later ask
        // again next time, No and Yes end it.
        freshPrefs();
        // With fresh preferences the dialog appears right away on this path, with no age call
        // first.
        AlertDialog dialog = openFromNotification();
        assertEquals(app.getString(R.string.review_text),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Cancelling stands for dismissing without a button; settle lets the dismissal finish
        // before the next open.
        dialog.cancel();
        settle();
        // Neutral is Later, so the next open asks again; Negative is No, after which no dialog
        // opens. press also asserts that each dialog closes.
        press(openFromNotification(), DialogInterface.BUTTON_NEUTRAL);
        press(openFromNotification(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(openFromNotification());

        freshPrefs();
        press(openFromNotification(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        assertNull(openFromNotification());
    }

    @Test
    public void rateUtilsTimingRule() {
        assertFalse(due()); // the first check starts the delay
        // Nine days is still inside the ten-day delay; two more make eleven, and the rule fires.
        age(9);
        assertFalse(due());
        age(2);
        assertTrue(due());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = new Dialog(activity);
        dialog.show();
        // onRateLater dismisses the dialog it is given and starts the delay over, so the next
        // check is false until eleven more days pass.
        RateUtils.onRateLater(app, dialog);
        assertFalse(dialog.isShowing());
        assertFalse(due());
        age(11);
        assertTrue(due());

        // No is given a null dialog here, and after it even 100 days do not bring the prompt back.
        RateUtils.onRateNo(app, null);
        age(100);
        assertFalse(due());

        freshPrefs();
        // After the wipe, this first check starts a new delay; its false result is ignored.
        due();
        age(11);
        // Yes starts the store page for this package, which is read here from the application's
        // shadow.
        RateUtils.onRateYes(activity, null);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        age(100);
        assertFalse(due());
    }

    private boolean due() {
        return RateUtils.shouldShowRateDialog(app, TEN_DAYS);
    }

    /** Moves the stored start of the delay back by the given number of days. */
    private void age(int days) {
        // days * DAY is computed as a long because DAY is long, so large day counts do not
        // overflow int.
        PrefUtils.putLongPref(app, "pref_rate_start_time", PrefUtils.getLongPref(app, "pref_rate_start_time") - days * DAY);
    }

    private void freshPrefs() {
        // Clears every default shared preference, the rate delay start included, and commit writes
        // synchronously, so the next check sees the empty state.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
    }

    private static void settle() {
        // Runs the tasks posted to the main looper within the next 100 ms of simulated time, such
        // as click handlers and dialog dismissals.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The rating row is a null name at the top of the list. */
    private static boolean hasRateRow(ListView list) {
        // The count check comes first because an empty list has no item 0 to cast.
        return list.getAdapter().getCount() > 0 && ((ContactInfo) list.getAdapter().getItem(0)).displayName == null;
    }

    private static void tapRow(ListView list, int buttonId) {
        // getView with a null convertView builds a new row view for position 0, and its button is
        // tapped directly.
        list.getAdapter().getView(0, null, list).findViewById(buttonId).performClick();
        settle();
    }

    /** LogViewActivity, as the notification opens it, then the main screen it starts; its new dialog or null. */
    private AlertDialog openFromNotification() {
        // LogViewActivity starts the main screen; the started intent is taken from the
        // application's shadow and used to build it.
        Robolectric.buildActivity(LogViewActivity.class).setup();
        Intent main = shadowOf(app).getNextStartedActivity();
        // Counting the shown dialogs first lets the method tell a new dialog from one left over by
        // an earlier open.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(CallBlockerActivity.class, main).setup();
        settle();
        return ShadowDialog.getShownDialogs().size() > shown ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    private static void press(AlertDialog dialog, int which) {
        // Each press checks that the dialog was open before the click and closed once its handler
        // has run.
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        settle();
        assertFalse(dialog.isShowing());
    }
}
