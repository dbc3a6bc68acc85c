/*
 * Handles a tap anywhere on a contact row. It flips the row's checkbox and records the new state
 * in both the visible item and checkedStates. It then hides the soft keyboard and toggles
 * masterCheck.
 */
package com.melvovik.callblocker;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

public class RowClickListener implements View.OnClickListener {

    final NumberListAdapter adapter;
    private int position;

    public RowClickListener(NumberListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        CheckBox checkBox = v.findViewById(R.id.checkNumber);
        // Flips the checkbox found inside the tapped row; taps on the box itself go to
        // ItemCheckListener instead.
        boolean checkState = !checkBox.isChecked();
        checkBox.setChecked(checkState);

        // Writes check state to the current displayed collection
        ContactSelection storage = (ContactSelection) adapter.visibleItems.get(position);
        storage.checked = checkState;
        adapter.visibleItems.set(position, storage);
        adapter.checkedStates.put(storage.info.phoneNumbers.get(0), checkState);

        // Hide keyboard
        View linearLayout = (View)v.getParent().getParent();
        EditText filterText = linearLayout.findViewById(R.id.editNumberFilter);
        InputMethodManager imm = (InputMethodManager)filterText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(filterText.getWindowToken(), 0);

        adapter.masterCheck.toggle();
    }
}
