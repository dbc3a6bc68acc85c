/*
 * Shows the log of blocked calls and messages, newest first, loaded from CallSmsTable through a
 * support CursorLoader. onActivityCreated wires the list, its adapter, the row-tap listener and
 * the delete-all button, then starts loader 0. The loader delivers cursors to onLoadFinished,
 * which swaps them into the adapter and toggles the empty-list text. The row listeners read the
 * adapter and listView fields, so those fields are only set once onActivityCreated has run.
 */
package com.melvovik.callblocker;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

public final class BlockedListFragment extends Fragment implements LoaderManager.LoaderCallbacks {

	BlockedCallsAdapter adapter = null;
	
	ListView listView = null;
	
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		
		setHasOptionsMenu(true);

		this.listView = getActivity().findViewById(R.id.listBlocked);
		
		// The phone column is bound twice, to the number view and to the phone view, so
		// BlockedCallsAdapter can derive both a name and a label from one value.
		adapter = new BlockedCallsAdapter(getActivity(), new String [] { "phone", "phone", "time" }, 
				new int [] { R.id.callsNumber, R.id.callsPhone, R.id.callsTime });

		listView.setAdapter(adapter);
		
		listView.setItemsCanFocus(false);
		
		Context context = getActivity();
		listView.setOnItemClickListener(new BlockedItemClickListener(this, context));
		
		ImageButton deleteAll = this.getView().findViewById(R.id.buttonDeleteAll);
		deleteAll.setOnClickListener(new DeleteAllClickListener(this));
		
		// Registered on the activity's loader manager, so id 0 is shared with any other loader of
		// that activity.
		getActivity().getSupportLoaderManager().initLoader(0, null, this);
	}
	
	public void onStart() {
		super.onStart();
	}
	
	public void onStop() {
		super.onStop();
	}
	
	public void onResume() {
		super.onResume();
		
		// Every time the fragment resumes, notifications are cleared through NotificationHelper.
		NotificationHelper.clearNotifications(getActivity());
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		return inflater.inflate(R.layout.blocked_list, container, false);
	}

	public void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor)data;
		adapter.swapCursor(cursor);
		
		Activity activity = getActivity();
		// A load can finish while the fragment is detached or has no view; then only the adapter's
		// cursor is updated.
		if (activity != null && getView() != null) {
			TextView textNoBlocked = getActivity().findViewById(R.id.textNoBlocked);
			// Both a null cursor and an empty one show the no-blocked-entries text.
			if (cursor == null || cursor.getCount() <= 0) {
				textNoBlocked.setVisibility(View.VISIBLE);
			} else {
				textNoBlocked.setVisibility(View.GONE);
			}
			
			ListView listBlocked = activity.findViewById(R.id.listBlocked);
			if (listBlocked != null) {
				adapter.notifyDataSetChanged();
			
				listBlocked.invalidate();
			}
		}
	}

	public Loader onCreateLoader(int id, Bundle args) {
		Context context = this.getContext();
		String columnNames[] = { "_id", "phone", "message", "time", "type" };
		
		// No selection is given, so every logged row is loaded, ordered by time from newest to
		// oldest.
		return new CursorLoader(context, CallSmsTable.CONTENT_URI, columnNames, null, null, "time DESC");
	}

	public void onLoaderReset(Loader loader) {
		// Drops the adapter's cursor so it no longer reads from the one the loader is releasing.
		adapter.swapCursor(null);
	}
}
