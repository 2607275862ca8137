package com.alrelin.whatsappsmilies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import licensing.standin.RefusingLicensingService;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

	@Test
	public void launcherOpensSettingsScreen() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		RefusingLicensingService.install(app);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainPage page = Robolectric.buildActivity(MainPage.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(page.findViewById(R.id.keyboards));
		assertFalse(((CheckBox) page.findViewById(R.id.showmsgemote)).isChecked());
		assertFalse(((CheckBox) page.findViewById(R.id.ActivFB)).isChecked());
		assertTrue(((CheckBox) page.findViewById(R.id.AutoLoad)).isChecked());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No license found to use this app", shadowOf(dialog).getMessage().toString());
	}
}
