/*
 * Opens the add-options dialog from the whitelist screen's add button. It passes 2, where the
 * blacklist button passes 1.
 */
package com.melvovik.callblocker;

import android.view.View;

final class WhitelistAddListener implements View.OnClickListener {

    private final WhitelistActivity activity;

    WhitelistAddListener(WhitelistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AddListDialogs.showAddOptionsDialog(activity, 2);
    }
}
