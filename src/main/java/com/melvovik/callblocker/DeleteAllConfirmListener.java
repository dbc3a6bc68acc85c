/*
 * When Yes is pressed, deletes every row of CallSmsTable, using a null selection. The fragment's
 * list is not touched directly here.
 */
package com.melvovik.callblocker;

import android.content.Context;
import android.content.DialogInterface;

final class DeleteAllConfirmListener implements DialogInterface.OnClickListener {

	final BlockedListFragment fragment;
	final Context context;
	
	DeleteAllConfirmListener(BlockedListFragment fragment, Context context) {
		this.fragment = fragment;
		this.context = context;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		this.context.getContentResolver().delete(CallSmsTable.CONTENT_URI, null, null);
	}
}
