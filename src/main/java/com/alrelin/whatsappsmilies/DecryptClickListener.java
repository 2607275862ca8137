/*
 * Decrypts the text from the activity's "cryptedtxt" extra with the key typed in the field, and
 * shows the result in the activity's decodedText view.
 */
package com.alrelin.whatsappsmilies;

import android.view.View;
import android.widget.EditText;

class DecryptClickListener implements View.OnClickListener {
	final ShowDecoded activity;
	private final EditText keyText;

	DecryptClickListener(final ShowDecoded activity, final EditText keyText) {
		this.activity = activity;
		this.keyText = keyText;
	}

	@Override
	public void onClick(final View v) {
		try {
			final String crypted = this.activity.getIntent().getStringExtra("cryptedtxt");
			// If decryption throws, the exception is only printed and the shown text is left
			// unchanged.
			this.activity.decodedText.setText(AesCrypto.decrypt(this.keyText.getText().toString(), crypted));
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
