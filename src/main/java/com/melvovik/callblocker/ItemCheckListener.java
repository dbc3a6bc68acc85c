package com.melvovik.callblocker;

import android.view.View;
import android.widget.CheckBox;

/**
 * Handles taps on the checkbox itself. By the time this runs the box has already flipped, so its
 * state is the new value.
 */
public final class ItemCheckListener implements View.OnClickListener {

    private int position;
    final NumberListAdapter adapter;

    public ItemCheckListener(NumberListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        boolean checkState = ((CheckBox)v).isChecked();
        // Writes check state to the current displayed collection
        ContactSelection storage = (ContactSelection) adapter.visibleItems.get(position);
        storage.checked = checkState;
        adapter.visibleItems.set(position, storage);
        // checkedStates is written too so that publishResults can restore the state after
        // filtering replaces visibleItems.
        adapter.masterCheck.toggle();

        // Also keeps a record for when we've finished work in the filter
        adapter.checkedStates.put(((ContactSelection)adapter.visibleItems.get(position)).info.phoneNumbers.get(0), checkState);
    }
}
