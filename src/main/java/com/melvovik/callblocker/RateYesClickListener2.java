package com.melvovik.callblocker;

import android.view.View;

final class RateYesClickListener2 implements View.OnClickListener   {
    final WhitelistAdapter adapter;

    RateYesClickListener2(WhitelistAdapter whitelistAdapter) {
        adapter = whitelistAdapter;
    }

    @Override
    public void onClick(View v) {
        RateUtils.onRateYes(v.getContext(), null);
        // Rebuilds the list; RateUtils decides whether the rating row returns.
        BlacklistFragment.refresh();
    }
}
