/*
 * Keyboard view that turns a long press on the cancel key into a KEYCODE_OPTIONS event for the
 * action listener. Every other key keeps the default long-press behaviour.
 */
package com.alrelin.whatsappsmilies;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

public class LatinKeyboardView extends KeyboardView {

	static final int KEYCODE_OPTIONS = -100;

	public LatinKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LatinKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected boolean onLongPress(Keyboard.Key popupKey) {
		// Only the first code of the pressed key is checked.
		if (popupKey.codes[0] == Keyboard.KEYCODE_CANCEL) {
			// The key code array is passed as null, so the listener must not read it for this
			// event.
			getOnKeyboardActionListener().onKey(KEYCODE_OPTIONS, null);
			return true;
		} else {
			return super.onLongPress(popupKey);
		}
	}

}
