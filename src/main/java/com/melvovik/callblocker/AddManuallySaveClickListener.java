/*
 * Saves the entered number into the activity's current list, reports RESULT_OK with an empty
 * intent, refreshes the lists and then closes the activity.
 */
package com.melvovik.callblocker;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class AddManuallySaveClickListener implements View.OnClickListener {

    private final AddManuallyActivity activity;

    AddManuallySaveClickListener(AddManuallyActivity addManuallyActivity) {
        activity = addManuallyActivity;
    }

    @Override
    public void onClick(View v) {
        activity.addNumber(activity.listType);

        Intent result = new Intent();

        // The result is set before finish() so that it is delivered to the screen that started
        // this activity.
        activity.setResult(Activity.RESULT_OK, result);

        activity.refreshLists();

        activity.finish();
    }
}
