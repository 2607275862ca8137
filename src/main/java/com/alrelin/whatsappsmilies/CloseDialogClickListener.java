/*
 * Closes the given dialog and then finishes the activity that showed it, so one button press ends
 * both.
 */
package com.alrelin.whatsappsmilies;

import android.app.Dialog;
import android.view.View;

class CloseDialogClickListener implements View.OnClickListener {
	final ShowDecoded activity;
	private final Dialog dialog;

	CloseDialogClickListener(final ShowDecoded activity, final Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		this.dialog.dismiss();
		this.activity.finish();
	}
}
