/*
 * Dialog button handler that just dismisses the dialog, such as the status-bar warning's negative
 * button.
 */
package com.melvovik.callblocker;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
