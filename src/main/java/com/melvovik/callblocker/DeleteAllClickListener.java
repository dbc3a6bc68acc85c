package com.melvovik.callblocker;

import android.support.v4.app.FragmentActivity;
import android.support.v7.app.o;
import android.view.View;

final class DeleteAllClickListener implements View.OnClickListener {
	
	final BlockedListFragment fragment;
	
	DeleteAllClickListener(BlockedListFragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * Asks first; rows are removed only by DeleteAllConfirmListener, while CancelDialogListener
	 * just closes the dialog.
	 */
	public void onClick(View v) {
		FragmentActivity activity = this.fragment.getActivity();
		
		o builder = new o(activity);
		builder.a(this.fragment.getString(R.string.delete_all));
		builder.b(this.fragment.getString(R.string.confirm_delete_all_calls));
		builder.a(new DeleteAllConfirmListener(this.fragment, activity));
		builder.b(new CancelDialogListener(this.fragment));
		builder.b().show();
	}
};
