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
		Intent intent3;
		intent3 = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
		this.page.startActivityForResult(intent3, 0);
	}
}
