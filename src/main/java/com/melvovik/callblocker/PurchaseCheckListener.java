/*
 * Handles the result of the billing inventory query. A failed query clears the ads-removed flag,
 * and a found no_ads_version purchase sets it; in any other case the flag is left as it was. The
 * final check, which takes the activity, decides whether to save the device code and hide the ads
 * layout.
 */
package com.melvovik.callblocker;

import android.view.View;
import android.widget.LinearLayout;

import com.melvovik.billing.BillingResult;
import com.melvovik.billing.Inventory;
import com.melvovik.billing.InventoryListener;

final class PurchaseCheckListener implements InventoryListener {
	
	final CallBlockerActivity activity;
	
	PurchaseCheckListener(CallBlockerActivity activity) {
		this.activity = activity;
	}
	
	public void onQueryFinished(BillingResult result, Inventory inventory) {
		
		if (result.isFailure()) {
			activity.blockManager.setAdsRemoved(false);
		} else {
			if (inventory.hasPurchase("no_ads_version")) {
				activity.blockManager.setAdsRemoved(true);
			}
		}
		
		if (activity.blockManager.checkAdsRemoved(activity)) {
			BillingManager.saveDeviceCode(activity);
			LinearLayout layoutAds = (LinearLayout)activity.findViewById(R.id.layoutAds);
			layoutAds.setVisibility(View.GONE);
		}
	}
}
