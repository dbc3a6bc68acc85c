package com.melvovik.callblocker;

import android.view.View;

final class RateRowYesClickListener implements View.OnClickListener   {
    final ContactListAdapter adapter;

    RateRowYesClickListener(ContactListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        RateUtils.onRateYes(v.getContext(), null);
        // Rebuilds the list; RateUtils decides whether the rating row returns.
        BlacklistFragment.refresh();
    }
}
