/*
 * Keyboard key whose touch area, for the cancel key only, is shifted 10 pixels down.
 */
package com.alrelin.whatsappsmilies;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

class OffsetKey extends Keyboard.Key {
	public OffsetKey(final Resources res, final Keyboard.Row parent, final int x, final int y, final XmlResourceParser parser) {
		super(res, parent, x, y, parser);
	}

	@Override
	public boolean isInside(final int xi, final int yi) {
		// On a cancel key spanning y 100 to 150, a touch at 155 is tested as 145 and counts as
		// inside.
		return super.isInside(xi, this.codes[0] == Keyboard.KEYCODE_CANCEL ? yi - 10 : yi);
	}
}
