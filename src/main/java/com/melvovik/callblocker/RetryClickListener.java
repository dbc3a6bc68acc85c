package com.melvovik.callblocker;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {

	final CheckPermissionsActivity activity;
	
	RetryClickListener(CheckPermissionsActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		// Hands off to openAppSettings; the permissions activity stays open.
		CheckPermissionsActivity.openAppSettings(this.activity);
	}
}
