/*
 * Calls CheckPermissionsActivity.openAppSettings with the owning activity when the attached view
 * is clicked.
 */
package com.melvovik.callblocker;

import android.view.View;

final class SettingsClickListener implements View.OnClickListener {
	
	final CheckPermissionsActivity activity;
	
	SettingsClickListener(CheckPermissionsActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		CheckPermissionsActivity.openAppSettings(this.activity);
	}
}
