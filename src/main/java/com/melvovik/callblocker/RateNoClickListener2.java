package com.melvovik.callblocker;

import android.view.View;

final class RateNoClickListener2 implements View.OnClickListener    {
    final WhitelistAdapter adapter;

    RateNoClickListener2(WhitelistAdapter whitelistAdapter) {
        adapter = whitelistAdapter;
    }

    @Override
    public void onClick(View v) {
        RateUtils.onRateNo(v.getContext(), null);
        // Rebuilds the list after recording the answer, so the row can disappear.
        BlacklistFragment.refresh();
    }
}
