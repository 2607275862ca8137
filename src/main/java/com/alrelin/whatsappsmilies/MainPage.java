/*
 * Settings screen for the keyboard. It lists the enabled input methods in a spinner, restores the
 * saved selection and three checkbox options from the "config" preferences, and wires buttons to
 * their listeners. onCreate also builds a device key from the Android ID and IMEI and encrypts it
 * into a value passed to LicenseStore. It then starts a license check unless a check is already
 * recorded for today's day of year. The static helpers post toasts and progress changes onto the
 * handler created here, so callers can update the UI from any thread.
 */
package com.alrelin.whatsappsmilies;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalvarel.check.client.core.DefaultLicensePolicy;
import com.dalvarel.check.client.core.LicenseChecker;
import com.dalvarel.check.client.core.LicenseResultListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class MainPage extends Activity {

	SharedPreferences prefs;

	private int savedKeyboard;

	private Spinner keyboardSpinner;

	private ArrayList keyboardNames;

	private ArrayAdapter keyboardAdapter;

	private InputMethodManager inputMethodManager;

	private Iterator inputMethodIterator;

	String licenseKey;

	String isValidated = null;

	String validationToken = null;

	String onValidate = null;

	int todayDay;

	private LicenseChecker licenseChecker;
	private LicenseResultListener licenseCallback;
	private Handler handler;

	/**
	 * Must run after onCreate has set licenseChecker and licenseCallback. The title-bar spinner it
	 * shows needs the progress feature requested in onCreate.
	 */
	final void checkLicense() {
		Toast.makeText(getApplicationContext(), "Comprobando licencia...",
				Toast.LENGTH_SHORT).show();
		setProgressBarIndeterminateVisibility(true);
		licenseChecker.checkLicense(licenseCallback);
	}

	/**
	 * Posting runs the toast on the thread that created the handler in onCreate. A call made
	 * before the handler exists would fail on a null handler.
	 */
	static void showLicenseStatus(MainPage page, String msg) {
		page.handler.post(new ResultToastRunnable(page, msg));
	}

	static void showLicenseDialog(MainPage page, boolean isBusy) {
		page.handler.post(new IndeterminateDialogRunnable(page, isBusy));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the page at once and returns false, without passing the event to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView. It enables the title-bar spinner that
		// checkLicense shows.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.mainpage);
		final Button activateButton = (Button) findViewById(R.id.activate);
		final Button activateKeyboardButton = (Button) findViewById(R.id.activateKeyb);
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboardNames = new ArrayList();
		inputMethodIterator = inputMethodManager.getEnabledInputMethodList().iterator();
		while (inputMethodIterator.hasNext()) {
			String inputMethods = inputMethodIterator.next().toString();
			// Keeps the text after a '/' and the character after it, up to the first comma. For an
			// entry string containing "pkg/.SmileyIME, id" the spinner shows "SmileyIME".
			String[] inputMethodsArray = (inputMethods.split("/."))[1].split(",");
			keyboardNames.add(inputMethodsArray[0]);
		}

		prefs = getSharedPreferences("config", MODE_PRIVATE);
		// Stored spinner choice; 0 when nothing has been saved.
		savedKeyboard = prefs.getInt("keyboardnumber", 0);
		keyboardSpinner = (Spinner) findViewById(R.id.keyboards);
		try {
			keyboardAdapter = new ArrayAdapter(this,
					android.R.layout.simple_spinner_item, keyboardNames);
			keyboardAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			keyboardSpinner.setAdapter(keyboardAdapter);
			try {
				// Example with 3 entries: a saved 3 selects index 2, a saved 1 selects index 1,
				// and a saved 5 falls back to index 0. Any exception here also selects 0.
				if (keyboardSpinner.getAdapter().getCount() == savedKeyboard && savedKeyboard != 0){
					keyboardSpinner.setSelection(savedKeyboard-1);
					
				}else {
					if(keyboardSpinner.getAdapter().getCount() > savedKeyboard){
						keyboardSpinner.setSelection(savedKeyboard);
						}
					else{
						keyboardSpinner.setSelection(0);
						
					}
				}
			} catch (Exception e) {
				keyboardSpinner.setSelection(0);
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		
		
		keyboardSpinner.setOnItemSelectedListener(new KeyboardSelectListener(this));
		activateButton.setOnClickListener(new AccessibilitySettingsListener(this));
		activateKeyboardButton.setOnClickListener(new InputMethodSettingsListener(this));
		// Defaults when unset: message emotes off, autoload on, faceB off.
		boolean showMsgEmote = prefs.getBoolean("showmsgemote", false);
		boolean autoload = prefs.getBoolean("autoload", true);
		boolean faceB = prefs.getBoolean("faceB", false);
		final CheckBox faceBCheckBox = (CheckBox) findViewById(R.id.ActivFB);
		final CheckBox showMsgCheckBox = (CheckBox) findViewById(R.id.showmsgemote);
		final CheckBox autoLoadCheckBox = (CheckBox) findViewById(R.id.AutoLoad);
		ImageButton buttonInfo = (ImageButton) findViewById(R.id.buttoninfo);
		buttonInfo.setOnClickListener(new InfoClickListener(this));
		
		// Each checkbox is set before its listener is attached, so restoring the saved state does
		// not call the listener.
		if (showMsgEmote == true) {
			showMsgCheckBox.setChecked(true);
		}
		showMsgCheckBox.setOnCheckedChangeListener(new ShowMsgEmoteListener(this,prefs));

		
		if (faceB == true) {
			faceBCheckBox.setChecked(true);
		}
		faceBCheckBox.setOnCheckedChangeListener(new FaceBListener(this,prefs));
		
		if (autoload == true) {
			autoLoadCheckBox.setChecked(true);
		}
		autoLoadCheckBox.setOnCheckedChangeListener(new AutoLoadListener(this,prefs));
		
		// Created before any license check starts, because showLicenseStatus and showLicenseDialog
		// post to it.
		handler = new Handler();
		licenseKey = Settings.Secure.getString(this.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		tm.getDeviceId();
		String imei = tm.getDeviceId();
		// Device identity is the Android ID followed by the IMEI
		licenseKey = licenseKey + imei;

		licenseCallback = new LicenseCallback(this);
		licenseChecker = new LicenseChecker(this, new DefaultLicensePolicy(),
				"BASE64_PUBLIC_KEY_PLACEHOLDER");
		try {
			// If encryption fails, onValidate stays null and is passed to LicenseStore as null.
			onValidate = AesCrypto.encrypt(licenseKey, "onvalidate");
		} catch (Exception e) {
			e.printStackTrace();
		}
		todayDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		// The license is checked at most once per day
		LicenseStore licenseStore = new LicenseStore(getApplicationContext(),onValidate, licenseKey, true);
		String lastValidation = licenseStore.getValue("todayis");
		// A missing stored day counts as 0. That never equals a day of year (1 to 366), so the
		// first run always checks.
		int lastValidationInt = (lastValidation==null)?0:Integer.valueOf(lastValidation);
		if(todayDay != lastValidationInt){
			checkLicense();
		}else{
			// No check is needed today, so the spinner is hidden explicitly.
			setProgressBarIndeterminateVisibility(false); 
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Dialog id 1 builds the retry version; any other id builds the purchase version. Both
		// have an Exit button.
		boolean retry = (id == 1);
		return new AlertDialog.Builder(this)
				.setTitle("Not valid license found")
				.setMessage(
						retry ? "Retry license check"
								: "No license found to use this app")
				.setPositiveButton(retry ? "Retry" : "Buy license",
						new RetryDialogListener(this, retry)).setNegativeButton("Exit", new FinishClickListener(this))
				.create();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// licenseChecker is always created in onCreate, so it is non-null here and is torn down
		// along with the activity.
		licenseChecker.destroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.instalation:
			startActivity(new Intent().setClass(getApplicationContext(),
					InstallGuide.class));
			break;

		}
		// Every item is reported as handled, including ids this switch ignores.
		return true;
	}

	@Override
	protected void onResume() {
		// Repeats the list and selection logic from onCreate, so keyboards enabled in system
		// settings while the page was away appear on return. On first start both this and onCreate
		// run once. The selection listener set in onCreate stays attached.
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboardNames = new ArrayList();
		inputMethodIterator = inputMethodManager.getEnabledInputMethodList().iterator();
		
		while (inputMethodIterator.hasNext()) {
			String inputMethods = inputMethodIterator.next().toString();
			String[] inputMethodsArray = (inputMethods.split("/."))[1].split(",");
			keyboardNames.add(inputMethodsArray[0]);
		}

		prefs = getSharedPreferences("config", MODE_PRIVATE);
		savedKeyboard = prefs.getInt("keyboardnumber", 0);
		try {
			keyboardSpinner = (Spinner) findViewById(R.id.keyboards);

			keyboardAdapter = new ArrayAdapter(this,
					android.R.layout.simple_spinner_item, keyboardNames);
			keyboardAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			keyboardSpinner.setAdapter(keyboardAdapter);
			try {
				if (keyboardSpinner.getAdapter().getCount() == savedKeyboard && savedKeyboard != 0){
					keyboardSpinner.setSelection(savedKeyboard-1);
				}else {
					if(keyboardSpinner.getAdapter().getCount() > savedKeyboard){
						keyboardSpinner.setSelection(savedKeyboard);
						}
					else{
						keyboardSpinner.setSelection(0);
					}
				}
			} catch (Exception e) {
				keyboardSpinner.setSelection(0);
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onResume();
	}
}
