/*
 * Keeps at most one loading dialog in a static field, so any screen can close a dialog that
 * another screen opened.
 */
package com.af.utils;

import android.content.Context;

import com.cyraren.baobao.view.ProgressHUD;

/** The one global loading dialog. */
public class Tip {

	private static ProgressHUD loadDialog;

	/** Shows the loading dialog, replacing one that is already up. */
	public static void showLoadDialog(Context context, String message) {
		colesLoadDialog();
		loadDialog = new ProgressHUD(context, message, true);
		loadDialog.show();
	}

	/** Closes the loading dialog if one is showing. */
	public static void colesLoadDialog() {
		// The field is cleared first, so a second close does nothing, even when the dialog was
		// never shown.
		ProgressHUD dialog = loadDialog;
		loadDialog = null;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
