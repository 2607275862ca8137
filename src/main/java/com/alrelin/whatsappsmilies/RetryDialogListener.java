/*
 * Handles a dialog button for the licence check. With retry set it runs the page's check again;
 * otherwise it opens the store's details page for this app's own package name.
 */
package com.alrelin.whatsappsmilies;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class RetryDialogListener implements DialogInterface.OnClickListener {
	final MainPage page;
	private final boolean retry;

	RetryDialogListener(final MainPage page, final boolean retry) {
		this.page = page;
		this.retry = retry;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		if (this.retry) {
			this.page.checkLicense();
		}
		else {
			this.page.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.page.getPackageName())));
		}
	}
}
