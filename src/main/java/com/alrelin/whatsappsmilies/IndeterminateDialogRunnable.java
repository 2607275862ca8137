/*
 * Hides the page's progress spinner and shows managed dialog 1 when the flag is true, otherwise
 * dialog 0.
 */
package com.alrelin.whatsappsmilies;

class IndeterminateDialogRunnable implements Runnable {
	final MainPage page;
	private final boolean bool;

	IndeterminateDialogRunnable(final MainPage page, final boolean bool) {
		this.page = page;
		this.bool = bool;
	}

	@Override
	public void run() {
		this.page.setProgressBarIndeterminateVisibility(false);
		this.page.showDialog(this.bool ? 1 : 0);
	}
}
