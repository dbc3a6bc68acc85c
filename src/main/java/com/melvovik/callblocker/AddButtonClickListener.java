/*
 * Opens the add-options dialog from the blacklist screen's floating add button. It passes 1, where
 * the whitelist add button passes 2.
 */
package com.melvovik.callblocker;

import android.view.View;

final class AddButtonClickListener implements View.OnClickListener {
    final BlacklistFragment fragment;

    AddButtonClickListener(BlacklistFragment blacklistFragment) {
        fragment = blacklistFragment;
    }

    @Override
    public void onClick(View v) {
        AddListDialogs.showAddOptionsDialog(fragment.getActivity(), 1);
    }
}
