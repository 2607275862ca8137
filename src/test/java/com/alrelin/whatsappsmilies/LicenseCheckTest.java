package com.alrelin.whatsappsmilies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import licensing.standin.RefusingLicensingService;

/** The licence check's outcomes on MainPage. */
@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {
	private static final String ACTION = "com.android.vending.licensing.ILicensingService";
	private Application app;

	@Before
	public void host() {
		app = RuntimeEnvironment.getApplication();
	}

	private MainPage open() {
		// setup() takes the page through create, start and resume; idle() then runs whatever that
		// posted to the main looper before any assertion looks at toasts or dialogs.
		MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return page;
	}

	private String stored(MainPage page, String key) throws Exception {
		return new LicenseStore(app, page.onValidate, page.licenseKey, true).getValue(key);
	}

	private String token(MainPage page) throws Exception {
		// The entry's key is itself encrypted with licenseKey, so this lookup finds it only
		// because encrypting the same text gives the same result each time; the stored value is
		// then decrypted to the plain token.
		String value = stored(page, AesCrypto.encrypt(page.licenseKey, "isvalidated"));
		return AesCrypto.decrypt(page.licenseKey, value);
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void refusalStoresNotValidAndOffersBuyOrExit() throws Exception {
		RefusingLicensingService.install(app);
		MainPage page = open();
		assertEquals("Resultado: License Error", ShadowToast.getTextOfLatestToast());
		assertEquals("posvaaserqueno", token(page));
		assertEquals("No license found to use this app", shadowOf(dialog()).getMessage().toString());
		// The positive button opens the app's market page, and idle() lets the click handler run
		// before the started intent is read.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.alrelin.whatsappsmilies", store.getDataString());
		// The positive click dismissed the dialog, so it is shown again by its id 0 to reach the
		// negative button, which must finish the page.
		page.showDialog(0);
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.isFinishing());
	}

	@Test
	public void noServiceOrNoAnswerOffersRetry() {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(ACTION).setPackage("com.android.vending"), new ComponentName("com.android.vending", "Silent"), new Binder());
		MainPage page = open();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("Retry license check", shadowOf(dialog()).getMessage().toString());
		RefusingLicensingService.install(app);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No license found to use this app", shadowOf(dialog()).getMessage().toString());

		// With the action unbindable the bind fails at once, so the retry dialog is up right after
		// open, with no wait.
		shadowOf(app).declareActionUnbindable(ACTION);
		open();
		assertEquals("Retry license check", shadowOf(dialog()).getMessage().toString());
		assertEquals("Retry", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void aScreenRecreatedDuringTheCheckHearsNothingMore() {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(ACTION).setPackage("com.android.vending"), new ComponentName("com.android.vending", "Silent"), new Binder());
		ActivityController<MainPage> controller = Robolectric.buildActivity(MainPage.class).setup();
		// The first instance is torn down while its check still waits for an answer; after the
		// wait only one dialog exists and it belongs to the new instance, so the old instance's
		// pending outcome must show nothing.
		MainPage recreated = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(recreated, dialog().getOwnerActivity());
	}

	@Test
	public void allowedStoresTodayAndSkipsTheCheckThatDay() throws Exception {
		RefusingLicensingService.install(app);
		MainPage page = open();
		// 256 is the code a verified licensed answer reaches a with, as ResultCallbackTest shows,
		// so this simulates success without a signed answer.
		new LicenseCallback(page).a(256);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Resultado: License check successfull", ShadowToast.getTextOfLatestToast());
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)), stored(page, "todayis"));
		assertEquals("yesverywellfandango", token(page));
		// Reopening on the same day must add no bound service connection, which shows the stored
		// day skips the check.
		int binds = shadowOf(app).getBoundServiceConnections().size();
		open();
		assertEquals(binds, shadowOf(app).getBoundServiceConnections().size());
	}

	@Test
	public void applicationErrorIsShown() {
		RefusingLicensingService.install(app);
		new LicenseCallback(open()).c(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Resultado: Application error: 3", ShadowToast.getTextOfLatestToast());
	}
}
