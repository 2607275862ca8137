package com.alrelin.whatsappsmilies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import licensing.standin.RefusingLicensingService;

/** Settings screen jobs, run on MainPage as the manifest's launcher intent starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {
	private Application app;
	private SharedPreferences config;

	@Before
	public void host() {
		app = RuntimeEnvironment.getApplication();
		RefusingLicensingService.install(app);
		InputMethodManager imm = (InputMethodManager) app.getSystemService(Application.INPUT_METHOD_SERVICE);
		// The spinner lists each enabled service in this order by the part of its class name after
		// the last dot, as the first test asserts for entries 0 and 2.
		shadowOf(imm).setEnabledInputMethodInfoList(Arrays.asList(
				new InputMethodInfo("com.android.inputmethod.latin", "com.android.inputmethod.latin.LatinIME", "Latin", null),
				new InputMethodInfo("com.example.keys", "com.example.keys.OtherKeys", "Other", null),
				new InputMethodInfo(app.getPackageName(), app.getPackageName() + ".WhatsappSmiliesKeyboard", "Emotes", null)));
		// Mode 0 is MODE_PRIVATE; this is the file whose keys the page reads on open and writes
		// when a setting changes.
		config = app.getSharedPreferences("config", 0);
	}

	private MainPage open() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainPage page = Robolectric.buildActivity(MainPage.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return page;
	}

	private static boolean checked(MainPage page, int id) {
		return ((CheckBox) page.findViewById(id)).isChecked();
	}

	@Test
	public void opensWithKeyboardsSettingsAndLicenceCheck() {
		config.edit().putInt("keyboardnumber", 1).commit();
		MainPage page = open();
		Spinner spinner = (Spinner) page.findViewById(R.id.keyboards);
		assertEquals(3, spinner.getCount());
		assertEquals("LatinIME", spinner.getItemAtPosition(0));
		assertEquals("WhatsappSmiliesKeyboard", spinner.getItemAtPosition(2));
		assertEquals(1, spinner.getSelectedItemPosition());
		// With nothing stored for them the boxes open at their defaults: showmsgemote and ActivFB
		// off, AutoLoad on.
		assertFalse(checked(page, R.id.showmsgemote));
		assertFalse(checked(page, R.id.ActivFB));
		assertTrue(checked(page, R.id.AutoLoad));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Not valid license found", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void savedKeyboardPastTheListIsBroughtBack() {
		// With three entries, a stored 3 is one past the last index and comes back as 2, while 7
		// comes back as 0.
		config.edit().putInt("keyboardnumber", 3).commit();
		assertEquals(2, ((Spinner) open().findViewById(R.id.keyboards)).getSelectedItemPosition());
		config.edit().putInt("keyboardnumber", 7).commit();
		assertEquals(0, ((Spinner) open().findViewById(R.id.keyboards)).getSelectedItemPosition());
	}

	@Test
	public void choosingAKeyboardStoresItsPosition() {
		Spinner spinner = (Spinner) open().findViewById(R.id.keyboards);
		spinner.setSelection(2);
		// idle() lets the selection listener run before the stored position is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, config.getInt("keyboardnumber", 0));
	}

	@Test
	public void checkboxesStoreAtOnceAndShowOnNextOpen() {
		MainPage page = open();
		((CheckBox) page.findViewById(R.id.showmsgemote)).performClick();
		((CheckBox) page.findViewById(R.id.ActivFB)).performClick();
		((CheckBox) page.findViewById(R.id.AutoLoad)).performClick();
		// Each default passed to the getter is the opposite of the expected value, so an assertion
		// fails if the click stored nothing; ActivFB's box is stored under faceB.
		assertTrue(config.getBoolean("showmsgemote", false));
		assertTrue(config.getBoolean("faceB", false));
		assertFalse(config.getBoolean("autoload", true));
		MainPage next = open();
		assertTrue(checked(next, R.id.showmsgemote));
		assertTrue(checked(next, R.id.ActivFB));
		assertFalse(checked(next, R.id.AutoLoad));
	}

	@Test
	public void activateButtonsOpenSystemSettings() {
		MainPage page = open();
		page.findViewById(R.id.activate).performClick();
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
		page.findViewById(R.id.activateKeyb).performClick();
		assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
	}

	@Test
	public void infoButtonShowsInfoUntilOk() {
		MainPage page = open();
		page.findViewById(R.id.buttoninfo).performClick();
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(page.getString(R.string.infoapp), shadowOf(info).getMessage().toString());
		info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(info.isShowing());
	}

	@Test
	public void installationMenuOpensGuide() {
		MainPage page = open();
		// A true result means the page handled the item; the started intent names InstallGuide
		// explicitly and is then used to build that activity.
		assertTrue(shadowOf(page).clickMenuItem(R.id.instalation));
		Intent started = shadowOf(page).getNextStartedActivity();
		assertEquals(InstallGuide.class.getName(), started.getComponent().getClassName());
		InstallGuide guide = Robolectric.buildActivity(InstallGuide.class, started).setup().get();
		ViewGroup content = (ViewGroup) guide.findViewById(android.R.id.content);
		// The guide's text is taken as the first child of the content view's first child, so this
		// assertion depends on that layout nesting.
		TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(guide.getString(R.string.guide), text.getText().toString());
	}

	@Test
	public void backClosesTheScreen() {
		MainPage page = open();
		// Only the key-down event is sent, and the page must already be finishing after it.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}
}
