/*
 * Negative-button handler for the delete-all confirmation; it only cancels the dialog and leaves
 * the log untouched.
 */
package com.melvovik.callblocker;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {

	final BlockedListFragment fragment;
	
	CancelDialogListener(BlockedListFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
	
}
