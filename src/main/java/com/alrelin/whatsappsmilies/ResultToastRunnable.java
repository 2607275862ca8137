/*
 * Hides the page's progress spinner and shows a short toast reading "Resultado: " followed by the
 * message, using the application context.
 */
package com.alrelin.whatsappsmilies;

import android.widget.Toast;

class ResultToastRunnable implements Runnable {
	final MainPage page;
	private final String msg;

	ResultToastRunnable(final MainPage page, final String msg) {
		this.page = page;
		this.msg = msg;
	}

	@Override
	public void run() {
		this.page.setProgressBarIndeterminateVisibility(false);
		Toast.makeText(this.page.getApplicationContext(), "Resultado: " + this.msg, Toast.LENGTH_SHORT).show();
	}
}
