/*
 * Releases the shown image and closes the emote screen: it requests garbage collection, clears the
 * ImageView with resource 0, then finishes.
 */
package com.alrelin.whatsappsmilies;

import android.widget.ImageView;

class ImageClearRunnable implements Runnable {
	final PlayEmote emote;
	private final ImageView image;

	ImageClearRunnable(final PlayEmote emote, final ImageView image) {
		this.emote = emote;
		this.image = image;
	}

	@Override
	public void run() {
		System.gc();
		this.image.setImageResource(0);
		this.emote.finish();
	}
}
