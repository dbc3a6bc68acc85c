package com.melvovik.callblocker;

import android.view.View;

final class RateRowLaterClickListener implements View.OnClickListener {
    final WhitelistAdapter host;

    RateRowLaterClickListener(WhitelistAdapter whitelistAdapter) {
        this.host = whitelistAdapter;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // Records the rate-later choice, then refreshes the blacklist screen.
        RateUtils.onRateLater(v.getContext(), null);
        BlacklistFragment.refresh();
    }
}
