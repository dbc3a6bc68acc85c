/*
 * Asks again for the permissions the activity still records as missing when the retry view is
 * clicked.
 */
package com.melvovik.callblocker;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {

	final CheckPermissionsActivity activity;
	
	RetryClickListener(CheckPermissionsActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		CheckPermissionsActivity.askPermissions(this.activity, this.activity.missingPermissions);
	}
}
