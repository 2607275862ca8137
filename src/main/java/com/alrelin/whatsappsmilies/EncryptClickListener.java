/*
 * Encrypts the input text with the key text and wraps the hex result in a fixed prefix and suffix.
 * It then copies the result to the clipboard and closes both the alert and the owning dialog.
 */
package com.alrelin.whatsappsmilies;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

class EncryptClickListener implements View.OnClickListener {
	final EncryptDialog dialog;
	private final Dialog alertDialog;
	private final EditText inputText;
	private final EditText keyText;

	EncryptClickListener(final EncryptDialog dialog, final EditText keyText, final EditText inputText, final Dialog alertDialog) {
		this.dialog = dialog;
		this.inputText = inputText;
		this.keyText = keyText;
		this.alertDialog = alertDialog;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onClick(final View v) {
		String encrypted = null;
		try {
			encrypted = AesCrypto.encrypt(keyText.getText().toString(), inputText.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stored on the dialog before the clipboard step, because both branches read it back from
		// there.
		dialog.encryptedText = "!we!" + encrypted + ";\uE144";
		// Below Honeycomb only the older text clipboard class exists. Newer versions set a
		// plain-text ClipData labelled encryptedTXT.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			final android.text.ClipboardManager clipboard = (android.text.ClipboardManager) dialog.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(dialog.encryptedText);
		}
		else {
			final android.content.ClipboardManager clipboard = (android.content.ClipboardManager) dialog.getSystemService(Context.CLIPBOARD_SERVICE);
			final android.content.ClipData clip = android.content.ClipData.newPlainText("encryptedTXT", dialog.encryptedText);
			clipboard.setPrimaryClip(clip);
		}
		alertDialog.cancel();
		dialog.finish();
	}
}
