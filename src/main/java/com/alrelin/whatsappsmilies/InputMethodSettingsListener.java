/*
 * Click handler that opens the system input method settings from the main page, started for a
 * result with request code 0.
 */
package com.alrelin.whatsappsmilies;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class InputMethodSettingsListener implements View.OnClickListener {
	final MainPage page;

	InputMethodSettingsListener(final MainPage page) {
		this.page = page;
	}

	@Override
	public void onClick(final View v) {
		this.page.startActivityForResult(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS), 0);
	}
}
