package com.melvovik.callblocker;

import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.melvovik.billing.BillingResult;
import com.melvovik.billing.BillingSetupFinishedListener;

/**
 * Reacts to billing setup finishing and sets the ready flag that BillingInventoryListener2 reads.
 */
final class BillingSetupListener2 implements BillingSetupFinishedListener {

    final SettingsActivity activity;

    BillingSetupListener2(SettingsActivity activity) {
        this.activity = activity;
    }

    // Called when setup for in-app billing is complete
    @Override
    public void onSetupFinished(BillingResult result) {
        // findViewById returns null if buttonNoAds is not in the activity's layout. Only the
        // failure branch uses it.
        Button noAdsButton = (Button)activity.findViewById(R.id.buttonNoAds);

        if (result.isSuccess()) {
            // We can query now
            activity.billingHelper.setReady(true);
            // setReady(true) has to come first, because a failed query checks isReady to decide
            // whether to show the button.
            activity.billingHelper.queryInventory(activity.billingHelper.inventoryListener);

            activity.showNoAdsButton();
        } else {
            // Billing is unavailable: mark it as not ready and hide the no ads button
            Log.d("DEBUG", "Problem setting up In-app Billing: " + result);
            activity.billingHelper.setReady(false);
            noAdsButton.setVisibility(View.GONE);
        }
    }
}
