/*
 * Saves the selected spinner position as the int preference keyboardnumber.
 */
package com.alrelin.whatsappsmilies;

import android.view.View;
import android.widget.AdapterView;

class KeyboardSelectListener implements AdapterView.OnItemSelectedListener {
	final MainPage page;

	KeyboardSelectListener(final MainPage page) {
		this.page = page;
	}

	@Override
	public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
		try {
			// The position is zero-based, so the first entry stores 0. Write failures are only
			// printed.
			this.page.prefs.edit().putInt("keyboardnumber", position).commit();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The stored choice stays unchanged when the selection clears.
	 */
	@Override
	public void onNothingSelected(final AdapterView<?> arg0) {
	}
}
