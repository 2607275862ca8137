/*
 * Activity that only displays the installguide layout; MainPage opens it from its installation
 * menu item.
 */
package com.alrelin.whatsappsmilies;

import android.app.Activity;
import android.os.Bundle;

public class InstallGuide extends Activity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.installguide);
        
    }
}
