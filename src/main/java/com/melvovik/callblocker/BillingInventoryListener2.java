package com.melvovik.callblocker;

import android.view.View;
import android.widget.Button;

import com.melvovik.billing.BillingResult;
import com.melvovik.billing.Inventory;
import com.melvovik.billing.InventoryListener;

/**
 * Applies the owned-items query to the ads state and to the no ads button.
 */
final class BillingInventoryListener2 implements InventoryListener {

    final SettingsActivity activity;

    BillingInventoryListener2(SettingsActivity activity) {
        this.activity = activity;
    }

    // Called when the owned items have been queried
    @Override
    public void onQueryFinished(BillingResult result, Inventory inventory) {
        Button noAdsButton = (Button)activity.findViewById(R.id.buttonNoAds);

        // On failure keep the ads; if the no ads version is owned, hide the button
        if (result.isFailure()) {
            activity.billingHelper.setAdsRemoved(false);
            if (activity.billingHelper.isReady()){
                activity.showNoAdsButton();
            }
        } else {
            // The SKU string must match the one in NoAdsPurchaseListener. On success without this
            // purchase, the ads state and the button are left unchanged.
            if (inventory.hasPurchase("no_ads_version")) {
                activity.billingHelper.setAdsRemoved(true);
                // Ownership is recorded in the same three steps as after a fresh purchase.
                BillingManager.saveDeviceCode(activity);
                noAdsButton.setVisibility(View.GONE);
            }
        }
    }
}
