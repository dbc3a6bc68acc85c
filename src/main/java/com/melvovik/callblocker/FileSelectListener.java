/*
 * Select button handler in showLoadFileDialog; passes true to BlacklistFragment.loadWithDialog.
 */
package com.melvovik.callblocker;

import android.content.DialogInterface;

final class FileSelectListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		BlacklistFragment.loadWithDialog(true);
	}
}
