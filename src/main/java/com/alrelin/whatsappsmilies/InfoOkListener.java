/*
 * OK handler for the info alert that cancels the dialog it belongs to and ignores the button id.
 */
package com.alrelin.whatsappsmilies;

import android.content.DialogInterface;

class InfoOkListener implements DialogInterface.OnClickListener {
	final InfoClickListener parent;

	InfoOkListener(final InfoClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		dialog.cancel();
	}
}
