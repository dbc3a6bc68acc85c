/*
 * Refreshes AddManuallyActivity's views whenever a compound button changes checked state,
 * whichever button or state it is.
 */
package com.melvovik.callblocker;

import android.widget.CompoundButton;

final class ManualCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final AddManuallyActivity activity;

    ManualCheckedListener(AddManuallyActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.refreshViews();
    }
}
