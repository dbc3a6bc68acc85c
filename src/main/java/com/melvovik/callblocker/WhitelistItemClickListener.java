/*
 * Opens a one-item Delete menu for a tapped whitelist row, titled with the row's name. The
 * position is passed to WhitelistDeleteListener.
 */
package com.melvovik.callblocker;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class WhitelistItemClickListener implements AdapterView.OnItemClickListener {

    private final WhitelistActivity activity;

    WhitelistItemClickListener(WhitelistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String[] optionList = new String[1];
        optionList[0] = activity.getString(R.string.delete);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // There is no rating-row check here, so every whitelist row's layout must contain
        // listItemName. The title also gets no left-to-right mark.
        TextView txtContactName = view.findViewById(R.id.listItemName);
        builder.setTitle(txtContactName.getText());
        builder.setItems(optionList, new WhitelistDeleteListener(activity, position));
        builder.create().show();
    }
}
