package com.melvovik.callblocker;

import android.content.DialogInterface;

final class RateDismissListener implements DialogInterface.OnDismissListener {

    final CallBlockerActivity activity;

    RateDismissListener(CallBlockerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closing the dialog without an answer counts as Later. After Yes or No the answer is
        // already stored, so the new start time has no effect.
        RateUtils.onRateLater(activity, dialog);
    }
}
