/*
 * Later button of CallBlockerActivity's rating dialog. It restamps the rating start time through
 * RateUtils, which also closes the dialog.
 */
package com.melvovik.callblocker;

import android.content.DialogInterface;

final class RateLaterClickListener implements DialogInterface.OnClickListener {

    final CallBlockerActivity activity;

    RateLaterClickListener(CallBlockerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Asks again once the delay has passed anew.
        RateUtils.onRateLater(activity, dialog);
    }
}
