/*
 * Handles the end of the no-ads purchase. On failure it keeps ads and shows the purchase button
 * again. On success for the no_ads_version item, it marks ads removed, saves a device code and
 * hides the button.
 */
package com.melvovik.callblocker;

import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.melvovik.billing.BillingResult;
import com.melvovik.billing.Purchase;
import com.melvovik.billing.PurchaseFinishedListener;

final class NoAdsPurchaseListener implements PurchaseFinishedListener {

    final SettingsActivity activity;

    NoAdsPurchaseListener(SettingsActivity activity) {
        this.activity = activity;
    }

    // The remove ads purchase
    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        Button noAdsButton = (Button)activity.findViewById(R.id.buttonNoAds);
        if (result.isFailure()) {
            Log.d("DEBUG", "Error purchasing: " + result);
            activity.billingHelper.setAdsRemoved(false);
            activity.showNoAdsButton();
        }
        else if (purchase.getSku().equals("no_ads_version")) {
            activity.billingHelper.setAdsRemoved(true);
            BillingManager.saveDeviceCode(activity);
            noAdsButton.setVisibility(View.GONE);
        }
    }

}
