/*
 * Opens a one-item Delete menu for a tapped blacklist row, titled with the row's name.
 * BlacklistDeleteListener receives the chosen item and the row position.
 */
package com.melvovik.callblocker;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class BlacklistItemClickListener implements AdapterView.OnItemClickListener {
    final BlacklistFragment fragment;
    final Context context;

    BlacklistItemClickListener(BlacklistFragment blacklistFragment, Context context) {
        fragment = blacklistFragment;
        this.context = context;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Skips the rating row: at position 0 that layout has no listItemName view, so taps on it
        // return here.
        if (position <= 0 && view.findViewById(R.id.listItemName) == null)
            return;

        String[] optionList = new String[1];
        optionList[0] = fragment.getString(R.string.delete);

        AlertDialog.Builder blockedBuilder = new AlertDialog.Builder(context);
        TextView txtContactName = view.findViewById(R.id.listItemName);
        // The left-to-right mark keeps a number title in left-to-right order under right-to-left
        // locales.
        blockedBuilder.setTitle("\u200E" + txtContactName.getText());
        blockedBuilder.setItems(optionList, new BlacklistDeleteListener(fragment, position));

        blockedBuilder.create().show();
    }
}
