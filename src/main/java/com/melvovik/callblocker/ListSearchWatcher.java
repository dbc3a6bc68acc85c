/*
 * Filters the add-list screen's number list as the user types. Each text change passes the whole
 * current text to the adapter's filter, which runs asynchronously. The list view's adapter must be
 * a NumberListAdapter, or the cast fails.
 */
package com.melvovik.callblocker;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Filter;
import android.widget.ListView;

final class ListSearchWatcher implements TextWatcher {
	
	final AddListActivity activity;
	final ListView listView;
	
	ListSearchWatcher(final AddListActivity activity, final ListView listView) {
		this.activity = activity;
		this.listView = listView;
	}
	
	public void afterTextChanged(final Editable s) {
	}
	
	public void	beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}
	
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		final NumberListAdapter adapter = ((NumberListAdapter)listView.getAdapter());
		final Filter filter = adapter.getFilter();
		filter.filter(s);
	}
}
