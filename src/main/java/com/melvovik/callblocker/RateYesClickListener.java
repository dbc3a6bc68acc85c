package com.melvovik.callblocker;

import android.content.DialogInterface;

final class RateYesClickListener implements DialogInterface.OnClickListener {

    final CallBlockerActivity activity;

    RateYesClickListener(CallBlockerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Opens the store page and ends the rating prompts.
        RateUtils.onRateYes(activity, dialog);
    }
}
