/*
 * Keeps the boolean preference showmsgemote equal to a checkbox's state, writing it on every
 * change.
 */
package com.alrelin.whatsappsmilies;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

class ShowMsgEmoteListener implements CompoundButton.OnCheckedChangeListener {
	final MainPage page;
	private final SharedPreferences preferences;

	ShowMsgEmoteListener(final MainPage page, final SharedPreferences preferences) {
		this.page = page;
		this.preferences = preferences;
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		if (isChecked) {
			// commit writes synchronously before returning. The true and false branches differ
			// only in the stored value.
			this.preferences.edit().putBoolean("showmsgemote", true).commit();
		}
		else {
			this.preferences.edit().putBoolean("showmsgemote", false).commit();
		}
	}
}
