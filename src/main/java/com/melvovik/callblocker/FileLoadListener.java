/*
 * Load button handler in showLoadFileDialog; passes false to BlacklistFragment.loadWithDialog.
 */
package com.melvovik.callblocker;

import android.content.DialogInterface;

final class FileLoadListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		BlacklistFragment.loadWithDialog(false);
	}
}
