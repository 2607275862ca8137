/*
 * Activity that builds a cancelable "Decrypt Message" dialog with a key field, a result view and
 * decrypt and close buttons wired to DecryptClickListener and CloseDialogClickListener. The
 * activity finishes on back and whenever its own window gains focus.
 */
package com.alrelin.whatsappsmilies;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ShowDecoded extends Activity{
	TextView decodedText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Dialog dialog = new Dialog(this);

		dialog.setContentView(R.layout.decryptdialog);
		dialog.setTitle("Decrypt Message");
		dialog.setCancelable(true);
		
		decodedText = (TextView) dialog.findViewById(R.id.txtdecrypted);

		//set up button
		final EditText keyText = (EditText) dialog.findViewById(R.id.keydecrypt);
		Button button = (Button) dialog.findViewById(R.id.decryptnow);
		Button close = (Button) dialog.findViewById(R.id.closedecrypt);
		button.setOnClickListener(new DecryptClickListener(this, keyText));
		close.setOnClickListener(new CloseDialogClickListener(this, dialog));
		dialog.show();

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
        switch (keyCode) 
        {
            case KeyEvent.KEYCODE_BACK:
                finish(); 
                break;

        }
        super.onKeyDown(keyCode, event);
        // Every key is reported as consumed after the superclass sees it.
        return true; 

    }
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus){
		if(hasWindowFocus){
				// The shown dialog holds focus, so this runs once it is gone.
				finish();	
		}
		super.onWindowFocusChanged(hasWindowFocus);
	}
}
