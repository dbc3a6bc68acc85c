/*
 * Touch listener for AddListActivity that hides the soft keyboard belonging to the number filter
 * field on every touch. Returning false leaves the event unconsumed, so the touched view still
 * handles it normally.
 */
package com.melvovik.callblocker;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class HideKeyboardOnTouchListener implements View.OnTouchListener {
    final AddListActivity activity;

    HideKeyboardOnTouchListener(AddListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent ev) {
        EditText editText = this.activity.findViewById(R.id.editNumberFilter);
        ((InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
        return false;
    }
}
