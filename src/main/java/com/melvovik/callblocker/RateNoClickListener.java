/*
 * No button of CallBlockerActivity's rating dialog. RateUtils sets the answered flag and closes
 * the dialog, so no prompt follows.
 */
package com.melvovik.callblocker;

import android.content.DialogInterface;

final class RateNoClickListener implements DialogInterface.OnClickListener {

    final CallBlockerActivity activity;

    RateNoClickListener(CallBlockerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Ends the rating prompts.
        RateUtils.onRateNo(activity, dialog);
    }
}
