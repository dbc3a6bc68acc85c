/*
 * Click handler for the no-ads button that passes the purchase flow to the billing helper, giving
 * it the settings activity.
 */
package com.melvovik.callblocker;

import android.view.View;

final class NoAdsClickListener implements View.OnClickListener {

    final SettingsActivity activity;

    NoAdsClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    // Starts the no ads purchase
    @Override
    public void onClick(View v) {
        activity.billingHelper.purchaseNoAds(activity);
    }
}
