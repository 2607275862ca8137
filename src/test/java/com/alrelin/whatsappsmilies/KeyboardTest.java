/*
 * Starts the keyboard input method service the way the host does and binds an EditText's input
 * connection to it. It then sends key codes, swipes and hardware keys, and checks the editor text,
 * the keyboard page, the started activities and the keyboard switched to. HostKeyboard overrides
 * the calls that need a real window token and records them instead. host enables two input methods
 * and stores keyboardnumber 1, which selects the second of them as the keyboard to return to;
 * later tests change that number to exercise the fallbacks.
 */
package com.alrelin.whatsappsmilies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Binder;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Keyboard jobs, run through the input method service as the host starts and connects it. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

	/**
	 * Records what the keyboard asks of the host's input method manager and window, and takes the
	 * host's fullscreen decision: both need a window token that Robolectric's host can't give.
	 */
	public static class HostKeyboard extends WhatsappSmiliesKeyboard {
		/**
		 * The id passed to switchInputMethod, in package/.Class form; null until a switch happens.
		 */
		String switchedTo;
		/**
		 * Counted before the real hide runs, so both closing paths can be counted.
		 */
		int hides;
		/**
		 * Returned as the host's fullscreen decision; set to true before completions are shown.
		 */
		boolean fullscreen;
		boolean candidatesShown;

		@Override
		public void setCandidatesViewShown(boolean shown) {
			candidatesShown = shown;
		}

		@Override
		public boolean isFullscreenMode() {
			return fullscreen;
		}

		@Override
		public void switchInputMethod(String id) {
			switchedTo = id;
		}

		@Override
		public void requestHideSelf(int flags) {
			hides++;
			super.requestHideSelf(flags);
		}
	}

	private Application app;
	private HostKeyboard keyboard;
	private KeyboardView keys;
	private CandidateView candidates;
	private EditText editor;

	@Before
	public void host() {
		app = RuntimeEnvironment.getApplication();
		InputMethodManager imm = (InputMethodManager) app.getSystemService(Application.INPUT_METHOD_SERVICE);
		// Two enabled methods: index 0 is the latin one and index 1 the other, and the stored
		// keyboardnumber picks between them.
		shadowOf(imm).setEnabledInputMethodInfoList(Arrays.asList(
				new InputMethodInfo("com.android.inputmethod.latin", "com.android.inputmethod.latin.LatinIME", "Latin", null),
				new InputMethodInfo("com.example.keys", "com.example.keys.OtherKeys", "Other", null)));
		app.getSharedPreferences("config", 0).edit().putInt("keyboardnumber", 1).commit();
		keyboard = Robolectric.buildService(HostKeyboard.class).create().get();
		// Called before onCreateInputView, as the host would; the candidates view is kept so touch
		// tests can reach it.
		keyboard.onInitializeInterface();
		keys = (KeyboardView) keyboard.onCreateInputView();
		keyboard.setInputView(keys);
		candidates = (CandidateView) keyboard.onCreateCandidatesView();
	}

	/** Connects an editor holding text, with the cursor at its end, as the host does. */
	private void edit(String text, int inputType, InputConnectionWrapper wrapper) {
		// A focused activity window is needed so the EditText can take focus and create an input
		// connection.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
		editor = new EditText(activity);
		activity.setContentView(editor);
		editor.setInputType(inputType);
		editor.setText(text);
		// Placing the cursor at the end makes committed text append and deletes remove the last
		// character.
		editor.setSelection(text.length());
		editor.requestFocus();
		EditorInfo info = new EditorInfo();
		InputConnection connection = editor.onCreateInputConnection(info);
		if (wrapper != null) {
			// The wrapper forwards to the editor's own connection and lets a test watch calls such
			// as commitCompletion.
			wrapper.setTarget(connection);
			connection = wrapper;
		}
		InputMethod method = keyboard.onCreateInputMethodInterface();
		method.bindInput(new InputBinding(connection, new Binder(), 0, 0));
		method.startInput(connection, info);
		// Comes after bindInput and startInput, in the host's order; the page it opens on depends
		// on the editor's input type.
		keyboard.onStartInputView(info, false);
	}

	private void edit(String text) {
		edit(text, InputType.TYPE_CLASS_TEXT, null);
	}

	private String text() {
		// Committed text reaches the editor through work on the main looper, so the looper is
		// idled before reading.
		shadowOf(Looper.getMainLooper()).idle();
		return editor.getText().toString();
	}

	private int firstCode() {
		// The first key's code shows which page is currently displayed.
		return keys.getKeyboard().getKeys().get(0).codes[0];
	}

	private Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void emoteKeyCommitsItsCode() {
		edit("hi");
		keyboard.onKey(100, null);
		// Key 100 commits !ws1; after the existing text and starts ResetAutoLoad, which finishes
		// at once.
		assertEquals("hi!ws1;", text());
		Intent reset = started();
		assertEquals(ResetAutoLoad.class.getName(), reset.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(ResetAutoLoad.class, reset).create().get().isFinishing());
	}

	@Test
	public void typedPrefixIsNotRepeated() {
		edit("!wS");
		keyboard.onKey(127, null);
		// The typed prefix !wS is kept in its own case and only 28; is added. Keys 127 and 228
		// give codes 28 and 129, each 99 below the key code.
		assertEquals("!wS28;", text());
		keyboard.onKey(228, null);
		// After a complete code, the next key writes the full prefix again.
		assertEquals("!wS28;!ws129;", text());
	}

	@Test
	public void encryptKeyOpensDialogAndReturnsToChosenKeyboard() {
		edit("hi!ws");
		keyboard.onKey(116, null);
		// Key 116 removes the trailing !ws prefix, starts EncryptDialog, and switches back to the
		// stored keyboard.
		assertEquals("hi", text());
		assertEquals(EncryptDialog.class.getName(), started().getComponent().getClassName());
		assertEquals("com.example.keys/.OtherKeys", keyboard.switchedTo);
	}

	@Test
	public void returnKeyAndBackSwitchToChosenKeyboard() {
		edit("hi");
		// Key 999 switches to the stored keyboard and starts ResetAutoLoad, leaving the text
		// alone.
		keyboard.onKey(999, null);
		assertEquals("com.example.keys/.OtherKeys", keyboard.switchedTo);
		assertEquals(ResetAutoLoad.class.getName(), started().getComponent().getClassName());
		assertEquals("hi", text());
		keyboard.switchedTo = null;
		// The hardware back key switches in the same way.
		keyboard.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("com.example.keys/.OtherKeys", keyboard.switchedTo);
		// With two enabled entries, 3 falls back to the first enabled method, while 2, one past
		// the end, gives the last.
		app.getSharedPreferences("config", 0).edit().putInt("keyboardnumber", 3).commit();
		keyboard.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("stored keyboard no longer enabled", "com.android.inputmethod.latin/.LatinIME", keyboard.switchedTo);
		app.getSharedPreferences("config", 0).edit().putInt("keyboardnumber", 2).commit();
		keyboard.onKey(999, null);
		assertEquals("one past the end is the last", "com.example.keys/.OtherKeys", keyboard.switchedTo);
	}

	@Test
	public void pageKeyCyclesAndShiftTogglesOrSwapsPages() throws InterruptedException {
		edit("");
		int[] cycle = new int[6];
		for (int i = 0; i < 6; i++) {
			keyboard.onKey(Keyboard.KEYCODE_MODE_CHANGE, null);
			cycle[i] = firstCode();
		}
		// Each mode change steps to the next page, whose first key is 22 higher, and the sixth
		// change wraps back to the page starting at 100.
		assertEquals("[122, 144, 166, 188, 210, 100]", Arrays.toString(cycle));

		keyboard.onKey(Keyboard.KEYCODE_SHIFT, null);
		assertTrue(keys.isShifted());
		// Waiting 850 ms makes the next shift a separate press; two shifts close together lock
		// caps, as the next four calls show.
		Thread.sleep(850);
		keyboard.onKey(Keyboard.KEYCODE_SHIFT, null);
		assertFalse(keys.isShifted());
		keyboard.onKey(Keyboard.KEYCODE_SHIFT, null);
		assertTrue(keys.isShifted());
		keyboard.onKey(Keyboard.KEYCODE_SHIFT, null);
		assertTrue("caps lock keeps shift", keys.isShifted());

		keyboard.onKey(Keyboard.KEYCODE_MODE_CHANGE, null);
		Keyboard second = keys.getKeyboard();
		// Off the first page, shift swaps in a different, shifted keyboard object, and a second
		// shift puts the original back unshifted.
		keyboard.onKey(Keyboard.KEYCODE_SHIFT, null);
		assertNotSame(second, keys.getKeyboard());
		assertTrue(keys.getKeyboard().isShifted());
		keyboard.onKey(Keyboard.KEYCODE_SHIFT, null);
		assertSame(second, keys.getKeyboard());
		assertFalse(second.isShifted());
	}

	@Test
	public void deleteAndCloseKeysAndSwipes() {
		edit("abc");
		keyboard.onKey(Keyboard.KEYCODE_DELETE, null);
		assertEquals("ab", text());
		// A left swipe deletes one character, like the delete key.
		keyboard.swipeLeft();
		assertEquals("a", text());
		keyboard.onKey(Keyboard.KEYCODE_CANCEL, null);
		keyboard.swipeDown();
		// Both cancel and a downward swipe hide the keyboard.
		assertEquals(2, keyboard.hides);

		Keyboard.Key cancel = null;
		Keyboard.Key delete = null;
		for (Keyboard.Key key : keys.getKeyboard().getKeys()) {
			if (key.codes[0] == Keyboard.KEYCODE_CANCEL) cancel = key;
			if (key.codes[0] == Keyboard.KEYCODE_DELETE) delete = key;
		}
		assertFalse("cancel's touch area starts 10 px lower", cancel.isInside(cancel.x + 1, cancel.y + 5));
		assertTrue(delete.isInside(delete.x + 1, delete.y + 5));
		final int[] sent = new int[1];
		keys.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
			public void onKey(int primaryCode, int[] keyCodes) { sent[0] = primaryCode; }
			public void onPress(int primaryCode) { }
			public void onRelease(int primaryCode) { }
			public void onText(CharSequence text) { }
			public void swipeLeft() { }
			public void swipeRight() { }
			public void swipeDown() { }
			public void swipeUp() { }
		});
		// Long-pressing cancel sends KEYCODE_OPTIONS to the listener instead of the key's own
		// code, and reports the press as handled.
		assertTrue(((LatinKeyboardView) keys).onLongPress(cancel));
		assertEquals(LatinKeyboardView.KEYCODE_OPTIONS, sent[0]);
	}

	@Test
	public void editorPicksPageAndCompletionsCanBePicked() {
		edit("", InputType.TYPE_CLASS_NUMBER, null);
		// A number editor opens on the 122 page; a text editor opens on the 100 page.
		assertEquals(122, firstCode());
		edit("", InputType.TYPE_CLASS_TEXT, null);
		assertEquals(100, firstCode());

		// Alt with space commits the word android; a plain hardware letter key then types its
		// letter.
		keyboard.onKeyDown(KeyEvent.KEYCODE_SPACE, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE, 0, KeyEvent.META_ALT_ON));
		assertEquals("android", text());
		keyboard.onKeyDown(KeyEvent.KEYCODE_T, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_T));
		assertEquals("a hardware key types its letter", "androidt", text());

		// The host reports fullscreen, and the editor asks for auto-complete before completions
		// arrive.
		keyboard.fullscreen = true;
		final List<CharSequence> committed = new ArrayList<CharSequence>();
		edit("", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE, new InputConnectionWrapper(null, true) {
			@Override
			public boolean commitCompletion(CompletionInfo completion) {
				committed.add(completion.getText());
				return commitText(completion.getText(), 1);
			}
		});
		keyboard.onDisplayCompletions(new CompletionInfo[] {
				new CompletionInfo(1, 0, "hello"), new CompletionInfo(2, 1, "world")});
		assertTrue(keyboard.candidatesShown);
		// An exact width of 400 with two suggestions gives 200 px slots, so a lift at x 300 gives
		// 300*2/400 = index 1, which is "world".
		candidates.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), 0);
		candidates.layout(0, 0, 400, candidates.getMeasuredHeight());
		candidates.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 10, 0));
		// The pick goes through commitCompletion rather than a plain text commit.
		assertEquals("[world]", committed.toString());
		assertEquals("world", text());
	}
}
