/*
 * Asks for confirmation before the blocked log is cleared. Tapping the delete-all button opens a
 * yes/no dialog. Its Yes handler, DeleteAllConfirmListener, deletes every CallSmsTable row, and
 * its No handler, CancelDialogListener, only cancels the dialog.
 */
package com.melvovik.callblocker;

import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;

final class DeleteAllClickListener implements View.OnClickListener {
	
	final BlockedListFragment fragment;
	
	DeleteAllClickListener(BlockedListFragment fragment) {
		this.fragment = fragment;
	}
	
	public void onClick(View v) {
		FragmentActivity activity = this.fragment.getActivity();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(this.fragment.getString(R.string.delete_all));
		builder.setMessage(this.fragment.getString(R.string.confirm_delete_all_calls));
		builder.setPositiveButton(R.string.yes, new DeleteAllConfirmListener(this.fragment, activity));
		builder.setNegativeButton(R.string.no, new CancelDialogListener(this.fragment));
		builder.create().show();
	}
};
