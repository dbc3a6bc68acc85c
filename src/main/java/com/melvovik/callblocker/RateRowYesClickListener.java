package com.melvovik.callblocker;

import android.view.View;

final class RateRowYesClickListener implements View.OnClickListener   {
    final WhitelistAdapter adapter;

    RateRowYesClickListener(WhitelistAdapter whitelistAdapter) {
        adapter = whitelistAdapter;
    }

    @Override
    public void onClick(View v) {
        RateUtils.onRateYes(v.getContext(), null);
        // Rebuilds the list; RateUtils decides whether the rating row returns.
        BlacklistFragment.refresh();
    }
}
