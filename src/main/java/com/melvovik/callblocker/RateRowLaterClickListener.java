/*
 * Later button of the rating row built by ContactListAdapter. It passes RateUtils a null dialog,
 * which dismiss skips, and restarts the rating delay from now.
 */
package com.melvovik.callblocker;

import android.view.View;

final class RateRowLaterClickListener implements View.OnClickListener {
    final ContactListAdapter adapter;

    RateRowLaterClickListener(ContactListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        // Records the rate-later choice, then refreshes the blacklist screen.
        RateUtils.onRateLater(v.getContext(), null);
        BlacklistFragment.refresh();
    }
}
