/*
 * Records a No answer from the rating row through RateUtils, then rebuilds the live blacklist so
 * that it reflects the new rating state.
 */
package com.melvovik.callblocker;

import android.view.View;

final class RateRowNoClickListener implements View.OnClickListener    {
    final ContactListAdapter adapter;

    RateRowNoClickListener(ContactListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        RateUtils.onRateNo(v.getContext(), null);
        BlacklistFragment.refresh();
    }
}
