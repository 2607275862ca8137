/*
 * Activity that finishes at once in onCreate and shows nothing.
 */
package com.alrelin.whatsappsmilies;

import android.app.Activity;
import android.os.Bundle;

public class ResetAutoLoad extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
