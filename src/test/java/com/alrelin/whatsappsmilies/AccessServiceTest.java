/*
 * Drives the accessibility service under Robolectric with hand-built events and node trees. It
 * then reads the overlay view, its image or animation, the started activities and the clipboard.
 * licensed stores the valid token first, because without it the service makes no overlay, and
 * connect then creates a fresh service. The PickerRecorder shadow counts input method pickers, and
 * the main looper is advanced by hand, so the five-second hide is tested by moving the clock
 * instead of waiting.
 */
package com.alrelin.whatsappsmilies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

import licensing.standin.RefusingLicensingService;

/** The accessibility service, fed the events and node trees that the chat apps send. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccessServiceTest.PickerRecorder.class)
public class AccessServiceTest {

	/** Counts the host's input method pickers. */
	@Implements(InputMethodManager.class)
	public static class PickerRecorder extends ShadowInputMethodManager {
		/**
		 * Static, so the shadow and the tests share one count; host resets it before every test.
		 */
		static int pickers;

		@Implementation
		protected void showInputMethodPicker() {
			pickers++;
		}
	}

	private Application app;
	private AccessService service;

	@Before
	public void host() {
		app = RuntimeEnvironment.getApplication();
		PickerRecorder.pickers = 0;
	}

	/** Stores the valid licence token the way a successful check does. */
	private void licensed() {
		RefusingLicensingService.install(app);
		MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
		// Lets the page's start-up work on the main looper finish before the token is written.
		shadowOf(Looper.getMainLooper()).idle();
		// Calls the success path directly with 256, the licensed response, skipping the signed
		// answer check.
		new LicenseCallback(page).a(256);
	}

	private AccessService connect() {
		service = Robolectric.buildService(AccessService.class).create().get();
		// Robolectric's create does not connect the service, so connect calls this by hand, as the
		// host would after binding.
		service.onServiceConnected();
		return service;
	}

	/**
	 * Children are added through the shadow node, building a tree of nested text nodes for the
	 * service to walk.
	 */
	private static AccessibilityNodeInfo node(String text, AccessibilityNodeInfo... children) {
		AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
		node.setText(text);
		for (AccessibilityNodeInfo child : children) {
			shadowOf(node).addChild(child);
		}
		return node;
	}

	private void send(String pkg, String className, int type, String text, AccessibilityNodeInfo source) {
		AccessibilityEvent event = AccessibilityEvent.obtain(type);
		event.setPackageName(pkg);
		event.setClassName(className);
		// A null text or source leaves the event without one, as with the window state changes
		// sent here.
		if (text != null) event.getText().add(text);
		if (source != null) shadowOf(event).setSourceNode(source);
		service.onAccessibilityEvent(event);
	}

	/** A WhatsApp list update whose last row holds the message and its time. */
	private void whatsappMessage(String message) {
		// Nests the message two levels below the source, beside a time node, which is the shape
		// the service is expected to read.
		send("com.whatsapp", "android.widget.ListView", AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, null,
				node(null, node(null, node(message), node("10:30"))));
	}

	private void click(String text) {
		send("com.whatsapp", "android.widget.LinearLayout", AccessibilityEvent.TYPE_VIEW_CLICKED, text, null);
	}

	/**
	 * Returns the resource id the shown drawable was created from, for comparison with R.drawable
	 * values.
	 */
	private int shownImage() {
		return shadowOf(((ImageView) service.view.findViewById(R.id.webView)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Animations are set as the view's background, so this reads the background's source resource.
	 */
	private int shownAnimation() {
		return shadowOf(service.view.findViewById(R.id.webView).getBackground()).getCreatedFromResId();
	}

	private TextView msg() {
		return (TextView) service.view.findViewById(R.id.msg);
	}

	private Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Puts the service in the state most tests need: licensed, connected, and told that the
	 * conversation window came to the front.
	 */
	private void inConversation() {
		licensed();
		connect();
		send("com.whatsapp", "com.whatsapp.Conversation", AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, null, null);
	}

	@Test
	public void overlayNeedsTheLicenceToken() {
		// Without the stored token no overlay view is made, and the click that follows starts
		// nothing.
		assertNull(connect().view);
		send("com.whatsapp", "com.whatsapp.Conversation", AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, null, null);
		click("!we!ABCD;");
		assertNull(started());
		licensed();
		// A new service is connected after licensing, because the first one was built without the
		// token.
		View overlay = connect().view;
		assertNotNull(overlay);
		shadowOf(Looper.getMainLooper()).idle();
		// Once the looper is idled, the overlay is attached to the window but stays gone until a
		// message shows it.
		assertEquals(View.GONE, overlay.getVisibility());
		assertTrue(overlay.isAttachedToWindow());
	}

	@Test
	public void typingTheCodeOpensThePickerOnce() {
		inConversation();
		String entry = "com.whatsapp.ConversationTextEntry";
		send("com.whatsapp", entry, AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED, "!ws", null);
		send("com.whatsapp", entry, AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED, "!ws1", null);
		// Two successive edits carrying the code prefix open the picker only once, not once per
		// edit.
		assertEquals(1, PickerRecorder.pickers);
		send("com.whatsapp", entry, AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED, "hello", null);
		send("com.whatsapp", entry, AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED, "!ws12;", null);
		// Neither unrelated text nor a finished code opens the picker again.
		assertEquals(1, PickerRecorder.pickers);
	}

	@Test
	public void newMessageShowsItsEmoteThenHides() {
		// Set before the service is created; with it on, the message text is shown beside the
		// emote.
		app.getSharedPreferences("config", 0).edit().putBoolean("showmsgemote", true).commit();
		inConversation();
		whatsappMessage("hi !ws12;there");
		assertEquals(View.VISIBLE, service.view.getVisibility());
		assertEquals(R.drawable.awwyea, shownImage());
		assertNotNull(service.mImageView.getAnimation());
		// The code is replaced by a space, so "hi !ws12;there" reads "hi  there", with two spaces.
		assertEquals("hi  there", msg().getText().toString());
		// Five seconds of looper time pass the timed hide, and the overlay ends invisible, not
		// gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.INVISIBLE, service.view.getVisibility());

		whatsappMessage("!ws2;");
		// Code 2 maps to an animation resource rather than a still image, and the animation starts
		// running.
		assertEquals(R.anim.lol, shownAnimation());
		assertTrue(service.frameAnimation.isRunning());

		whatsappMessage("rain !ws118;");
		// Code 118 leaves the overlay hidden and instead starts PlayEmote, passing the emote's
		// name.
		assertEquals(View.INVISIBLE, service.view.getVisibility());
		Intent play = started();
		assertEquals(PlayEmote.class.getName(), play.getComponent().getClassName());
		assertEquals("rain", play.getStringExtra("emote"));
	}

	@Test
	public void clickedMessageShowsEmoteOrOpensDecoder() {
		inConversation();
		// A click event's own text is read the same way as a message, with no node tree needed.
		click("!ws13;");
		assertEquals(View.VISIBLE, service.view.getVisibility());
		assertEquals(R.drawable.pokerface, shownImage());
		// The !we! prefix marks encrypted text: the part up to the semicolon goes to ShowDecoded
		// as cryptedtxt.
		click("!we!ABCD;");
		Intent decode = started();
		assertEquals(ShowDecoded.class.getName(), decode.getComponent().getClassName());
		assertEquals("ABCD", decode.getStringExtra("cryptedtxt"));
	}

	@Test
	public void codeParseRules() {
		app.getSharedPreferences("config", 0).edit().putBoolean("showmsgemote", true).commit();
		inConversation();
		click("!ws13;");
		// With no text after the code, the message view is gone rather than empty.
		assertEquals("no text after the code", View.GONE, msg().getVisibility());
		whatsappMessage("!ws999;");
		// Unknown and non-numeric codes fall back to the b1b image instead of being ignored.
		assertEquals("unknown code", R.drawable.b1b, shownImage());
		whatsappMessage("ok !ws4;x");
		assertEquals(R.drawable.jiji, shownImage());
		assertEquals("ok  x", msg().getText().toString());
		whatsappMessage("!wsabc;x");
		assertEquals("code not a number", R.drawable.b1b, shownImage());
		click("!wsxyz;");
		assertEquals(R.drawable.b1b, shownImage());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.INVISIBLE, service.view.getVisibility());
	}

	@Test
	public void messengerMessagesShowWithFaceBOn() {
		// With faceB on, events from the second chat package are handled, and no conversation
		// window event is needed first.
		app.getSharedPreferences("config", 0).edit().putBoolean("faceB", true).commit();
		licensed();
		connect();
		messengerMessage("!ws29;");
		assertEquals(View.VISIBLE, service.view.getVisibility());
		assertEquals(R.anim.emotelol, shownAnimation());
		messengerMessage("!wsabc;");
		assertEquals("code not a number", R.drawable.b1b, shownImage());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.INVISIBLE, service.view.getVisibility());
	}

	private void messengerMessage(String message) {
		// The message sits in the holder's second child, and the holder lies three levels below
		// the source.
		AccessibilityNodeInfo holder = node(null, node(null), node(null, node(message)));
		send("com.facebook.orca", "android.widget.FrameLayout", AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, null,
				node(null, node(null, node(null, holder))));
	}

	@Test
	public void emoteCodeOfAViewGoesToTheClipboard() {
		View view = new View(app);
		view.setTag("!ws7;");
		// The code copied to the clipboard is the view's tag.
		connect().loademotecode(view);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("!ws7;", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void playEmoteAnimatesThenCloses() {
		Intent intent = new Intent(app, PlayEmote.class).putExtra("emote", "rain");
		// Window focus is granted, as a host would, before checking that the rain animation runs.
		PlayEmote play = Robolectric.buildActivity(PlayEmote.class, intent).setup().windowFocusChanged(true).get();
		assertEquals(R.anim.rain, shadowOf(play.emoteAnimation).getCreatedFromResId());
		assertTrue(play.emoteAnimation.isRunning());
		// Eight seconds of clock time are enough for the activity to finish itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertTrue(play.isFinishing());
	}
}
