/*
 * Dialog button handler that finishes the main page activity, whatever button id was pressed.
 */
package com.alrelin.whatsappsmilies;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
	final MainPage page;

	FinishClickListener(final MainPage page) {
		this.page = page;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		this.page.finish();
	}
}
