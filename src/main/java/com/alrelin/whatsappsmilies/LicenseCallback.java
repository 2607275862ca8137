/*
 * Receives the license check outcome for the main page and writes values to a LicenseStore built
 * from the page's onValidate and licenseKey. a reports success and stores the day plus an
 * encrypted value pair. b reports an error, stores a different encrypted pair and opens the
 * license dialog. c only shows the error code. Each callback does nothing once the page is
 * finishing.
 */
package com.alrelin.whatsappsmilies;

import com.dalvarel.check.client.core.LicenseResultListener;

class LicenseCallback implements LicenseResultListener {
	final MainPage page;

	LicenseCallback(final MainPage page) {
		this.page = page;
	}

	@Override
	public void b(final int value) {
		if (!this.page.isFinishing()) {
			MainPage.showLicenseStatus(this.page, "License Error");
			try {
				// Computed before the store is created, because the store is built from it. If
				// encryption fails, the page keeps its previous onValidate.
				this.page.onValidate = AesCrypto.encrypt(this.page.licenseKey, "onvalidate");
			} catch (final Exception e3) {
				e3.printStackTrace();
			}
			final LicenseStore mGoodsStorage = new LicenseStore(this.page.getApplicationContext(), this.page.onValidate, this.page.licenseKey, true);
			try {
				this.page.isValidated = AesCrypto.encrypt(this.page.licenseKey, "isvalidated");
			} catch (final Exception e2) {
				e2.printStackTrace();
			}
			try {
				this.page.validationToken = AesCrypto.encrypt(this.page.licenseKey, "posvaaserqueno");
			} catch (final Exception e1) {
				e1.printStackTrace();
			}
			mGoodsStorage.store(this.page.isValidated, this.page.validationToken);
			// Which dialog variant appears depends on whether the error value equals 291.
			MainPage.showLicenseDialog(this.page, value == 291 ? true : false);
		}
	}

	@Override
	public void a(final int value) {
		if (!this.page.isFinishing()) {
			MainPage.showLicenseStatus(this.page, "License check successfull");
			// Unlike b, this reuses whatever onValidate the page already holds.
			final LicenseStore mGoodsStorage = new LicenseStore(this.page.getApplicationContext(), this.page.onValidate, this.page.licenseKey, true);
			mGoodsStorage.store("todayis", String.valueOf(this.page.todayDay));
			try {
				this.page.isValidated = AesCrypto.encrypt(this.page.licenseKey, "isvalidated");
			} catch (final Exception e2) {
				e2.printStackTrace();
			}
			try {
				this.page.validationToken = AesCrypto.encrypt(this.page.licenseKey, "yesverywellfandango");
			} catch (final Exception e1) {
				e1.printStackTrace();
			}
			mGoodsStorage.store(this.page.isValidated, this.page.validationToken);
		}
	}

	@Override
	public void c(final int value) {
		if (!this.page.isFinishing()) {
			// For example, value 3 shows "Application error: 3".
			final String message = String.format("Application error: %1$s", value);
			MainPage.showLicenseStatus(this.page, message);
		}
	}
}
