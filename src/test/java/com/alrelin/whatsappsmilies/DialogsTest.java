/*
 * Runs the encrypt and decrypt activities under Robolectric, fills their dialogs' fields, presses
 * their buttons, and reads the clipboard or the decrypted text. Output from encrypt is fed back
 * into decrypt, so the round trip uses the app's own wrapped format. The drawing test strokes
 * lines on the Draw view, saves through the menu, and decodes the written file to check pixels.
 */
package com.alrelin.whatsappsmilies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The encrypt and decrypt dialogs, and the drawing screen. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		// Idles the main looper so work posted by the click, such as dismissing the dialog, has
		// run before the test checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String encrypt(String text, String key) {
		EncryptDialog activity = Robolectric.buildActivity(EncryptDialog.class).setup().get();
		// The activity shows its form in a dialog, and the most recently shown dialog is taken.
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog, R.id.txtencrypt, text);
		type(dialog, R.id.key, key);
		click(dialog, R.id.sendencrypted);
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// The coded message is handed over through the clipboard, read here as the first item of
		// the primary clip.
		return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
	}

	private String decrypt(String hex, String key) {
		Intent intent = new Intent(app, ShowDecoded.class).putExtra("cryptedtxt", hex);
		Robolectric.buildActivity(ShowDecoded.class, intent).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog, R.id.keydecrypt, key);
		click(dialog, R.id.decryptnow);
		return ((TextView) dialog.findViewById(R.id.txtdecrypted)).getText().toString();
	}

	@Test
	public void encryptPutsTheCodedMessageOnTheClipboard() throws Exception {
		String sent = encrypt("hola", "k1");
		// The clipboard text wraps the AES output in !we! and a semicolon and adds a trailing
		// character; the expected value is built with the same wrapping.
		assertEquals("!we!" + AesCrypto.encrypt("k1", "hola") + ";\uE144", sent);
	}

	@Test
	public void decryptShowsTheTextWithTheRightKeyOnly() {
		// Cuts the ciphertext out of the wrapper: the text after !we! and before the first
		// semicolon.
		String hex = encrypt("hola", "k1").split("!we!")[1].split(";")[0];
		assertEquals("hola", decrypt(hex, "k1"));
		String other = encrypt("second message", "k1").split("!we!")[1].split(";")[0];
		assertEquals("second message", decrypt(other, "k1"));
		// A wrong or empty key must not reveal the text; what appears instead is not checked.
		assertFalse(decrypt(hex, "k2").contains("hola"));
		assertFalse(decrypt(hex, "").contains("hola"));
	}

	@Test
	public void closeEndsTheDecryptDialog() {
		// Any hex text will do here, because closing never decrypts.
		Intent intent = new Intent(app, ShowDecoded.class).putExtra("cryptedtxt", "00");
		Activity activity = Robolectric.buildActivity(ShowDecoded.class, intent).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(dialog, R.id.closedecrypt);
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}

	private static Bitmap strokeAndSave(Draw draw, int y) throws Exception {
		// A horizontal stroke from x 20 to x 120 at height y, sent as down, move and up.
		draw.drawView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, y, 0));
		draw.drawView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, y, 0));
		draw.drawView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 120, y, 0));
		// Menu item 1 saves the drawing to screentest.jpg in external storage, which is then read
		// back and decoded.
		draw.onOptionsItemSelected(new RoboMenuItem(1));
		File saved = new File(Environment.getExternalStorageDirectory(), "screentest.jpg");
		byte[] png = Files.readAllBytes(saved.toPath());
		return BitmapFactory.decodeByteArray(png, 0, png.length);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void drawingIsSavedToExternalStorage() throws Exception {
		Draw draw = Robolectric.buildActivity(Draw.class).setup().get();
		RoboMenu menu = new RoboMenu(draw);
		draw.onCreateOptionsMenu(menu);
		assertEquals("the item that saves says so", "Save", menu.findItem(1).getTitle().toString());
		// x 60 lies in the middle of the 20 to 120 stroke, so that pixel must be red.
		assertEquals(Color.RED, strokeAndSave(draw, 20).getPixel(60, 20));
		Bitmap second = strokeAndSave(draw, 60);
		// The second save still holds the first stroke at y 20, so strokes accumulate across
		// saves.
		assertEquals(Color.RED, second.getPixel(60, 20));
		assertEquals(Color.RED, second.getPixel(60, 60));
		// Menu item 2 finishes the activity.
		draw.onOptionsItemSelected(new RoboMenuItem(2));
		assertTrue(draw.isFinishing());
	}
}
