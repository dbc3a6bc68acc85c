/*
 * Opens an options dialog when a row of the blocked list is tapped. It reads the row's phone from
 * the fragment's adapter and checks the number against the blacklist, the whitelist and the
 * dialing rules. It then builds the option labels in a fixed order. BlockedItemDialogListener
 * decodes that order by index, so the two classes must change together.
 */
package com.melvovik.callblocker;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

final class BlockedItemClickListener implements AdapterView.OnItemClickListener {
	
	final BlockedListFragment fragment;
	final Context context;
	
	BlockedItemClickListener(BlockedListFragment fragment, Context context) {
		this.fragment = fragment;
		this.context = context;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor cursor = (Cursor)this.fragment.adapter.getItem(position);
		String phone = cursor.getString(cursor.getColumnIndex("phone"));
		
		String displayName = ContactInfoManager.getInstance(context).getDisplayName(context, phone);
		
		ArrayList options = new ArrayList();
		
		boolean inWhitelist = BlockList.isInWhitelist(context, phone);
		boolean inBlacklist = CallUtils.existsInPhones(context, phone);
		boolean isDialable = CallUtils.isDialableNumber(phone);
		boolean isInvalid = CallUtils.isInvalidNumber(phone);
		// Blacklist and whitelist are offered together, only for valid numbers that are neither
		// black-listed nor whitelisted.
		if (!isInvalid && !inBlacklist && !inWhitelist) {
			options.add(this.fragment.getString(R.string.add_to_blacklist));
		}
		// Delete is offered for every row, so the dialog always has at least one option.
		options.add(this.fragment.getString(R.string.delete));
		if (isDialable)
			options.add(this.fragment.getString(R.string.call));
		if (!isInvalid && !inBlacklist && !inWhitelist) {
			options.add(this.fragment.getString(R.string.add_to_whitelist));
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		// An invalid number gets the hidden-number title instead of a formatted name.
		if (!CallUtils.isInvalidNumber(phone)) {
			builder.setTitle(BlacklistFile.formatNumber(displayName));
		} else {
			builder.setTitle(R.string.hidden_number);
		}
		// Only the row position is passed on; the listener reads the row again at click time and
		// ignores a position past the end of the list.
		builder.setItems((CharSequence [])options.toArray(new CharSequence[0]), new BlockedItemDialogListener(this.fragment.listView, position, context));
		
		builder.create().show();
	}
}
