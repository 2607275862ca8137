/*
 * Click handler that opens the system accessibility settings screen from the main page, started
 * for a result with request code 0.
 */
package com.alrelin.whatsappsmilies;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class AccessibilitySettingsListener implements View.OnClickListener {
	final MainPage page;

	AccessibilitySettingsListener(final MainPage page) {
		this.page = page;
	}

	@Override
	public void onClick(final View v) {
		this.page.startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 0);
	}
}
