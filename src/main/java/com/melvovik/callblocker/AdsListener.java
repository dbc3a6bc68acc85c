/*
 * Shows or hides the activity's ad container as an ad load fails or succeeds; on success the ad
 * view itself is made visible too.
 */
package com.melvovik.callblocker;

import android.view.View;

import com.google.android.gms.ads.AdListener;

final class AdsListener extends AdListener {
	
	final CallBlockerActivity activity;
	
	AdsListener(CallBlockerActivity activity) {
		this.activity = activity;
	}
	
	public void onAdFailedToLoad(int errorCode) {
		activity.adContainer.setVisibility(View.GONE);
	}

	public void onAdLoaded() {
		activity.adContainer.setVisibility(View.VISIBLE);
		activity.adView.setVisibility(View.VISIBLE);
	}	
}
