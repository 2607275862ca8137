/*
 * Host activity whose only job is to show a dialog with a text field, a key field and a send
 * button. The button is handled by EncryptClickListener, which gets the activity, both fields and
 * the dialog.
 */
package com.alrelin.whatsappsmilies;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

public class EncryptDialog extends Activity {

	String encryptedText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.encryptdialog);
		dialog.setTitle("Send Encrypted Text");
		dialog.setCancelable(true);
		final EditText inputText = (EditText) dialog.findViewById(R.id.txtencrypt);
		final EditText keyText = (EditText) dialog.findViewById(R.id.key);
		Button sendencrypted = (Button) dialog.findViewById(R.id.sendencrypted);
		sendencrypted.setOnClickListener(new EncryptClickListener(this, keyText, inputText, dialog));
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the host. True is returned in every case, so the key event is always
		// reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		super.onKeyDown(keyCode, event);

		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Finishes whenever the activity's own window gains focus, which happens once the dialog
		// no longer covers it.
		if (hasFocus == true) {
			finish();
		} 
	}
}
