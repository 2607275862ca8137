/*
 * Shows the app info text in a modal alert with an OK button.
 */
package com.alrelin.whatsappsmilies;

import android.app.AlertDialog;
import android.view.View;

class InfoClickListener implements View.OnClickListener {
	final MainPage page;

	InfoClickListener(final MainPage page) {
		this.page = page;
	}

	@Override
	public void onClick(final View v) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.page);
		// The alert is not cancelable, so back does not dismiss it. Only OK, through
		// InfoOkListener, closes it.
		builder.setMessage(this.page.getString(R.string.infoapp)).setCancelable(false).setPositiveButton("OK", new InfoOkListener(this));
		final AlertDialog alert = builder.create();
		alert.show();
	}
}
