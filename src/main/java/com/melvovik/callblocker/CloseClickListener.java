/*
 * Closes the permissions screen by finishing its activity when the attached view is clicked.
 */
package com.melvovik.callblocker;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	final CheckPermissionsActivity activity;
	
	CloseClickListener(CheckPermissionsActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		this.activity.finish();
	}
}
