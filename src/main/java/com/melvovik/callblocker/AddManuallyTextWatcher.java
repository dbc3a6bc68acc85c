/*
 * Shows the add button only while the manual-entry field holds text, and re-checks this on every
 * text change. The before and after hooks do nothing.
 */
package com.melvovik.callblocker;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class AddManuallyTextWatcher implements TextWatcher {

    private final AddManuallyActivity activity;

    AddManuallyTextWatcher(AddManuallyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        // The button is looked up on each change, so the activity layout must contain
        // R.id.buttonAdd.
        final View addButton = activity.findViewById(R.id.buttonAdd);
        if (sequence != null && sequence.length() > 0){
            addButton.setVisibility(View.VISIBLE);
        }else{
            // GONE rather than INVISIBLE, so an empty field also frees the button's space.
            addButton.setVisibility(View.GONE);
        }
    }
}
