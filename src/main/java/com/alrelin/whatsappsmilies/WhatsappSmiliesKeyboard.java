package com.alrelin.whatsappsmilies;

import android.content.Intent;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.InputType;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Input method whose keys insert emote codes: most keys commit "!ws", a number and ';', and mode
 * change cycles six pages.
 */
public class WhatsappSmiliesKeyboard extends InputMethodService 
	implements KeyboardView.OnKeyboardActionListener {


	private KeyboardView keyboardView;
	private CandidateView candidateView;

	private CompletionInfo[] completions;

	private StringBuilder composingText = new StringBuilder();

	private boolean suggestionsEnabled;
	private boolean completionMode;

	private long metaState;

	private int lastMaxWidth;
	private long lastShiftTapTime;
	private boolean capsLock;
	private String wordSeparators;
	private ActionKeyboard secondPageKeyboard;
	private ActionKeyboard thirdPageKeyboard;
	private ActionKeyboard firstPageKeyboard;
	private ActionKeyboard fourthPageKeyboard;
	private ActionKeyboard fifthPageKeyboard;
	private ActionKeyboard sixthPageKeyboard;

	private ActionKeyboard symbolsShiftKeyboard;
	private ActionKeyboard currentKeyboard;

	/**
	 * Main initialization of the input method component.  Be sure to call
	 * to super class.
	 */
	@Override public void onCreate() {
		super.onCreate();
		wordSeparators = getResources().getString(R.string.word_separators);
	}

	/**
	 * This is the point where you can do all of your UI initialization.  It
	 * is called after creation and any configuration change.
	 */
	@Override public void onInitializeInterface() {
		// Pages are rebuilt on every call except when they already exist and the max width is
		// unchanged.
		if (firstPageKeyboard != null) {
			// Configuration changes can happen after the keyboard gets recreated,
			// so we need to be able to re-build the keyboards if the available
			// space has changed.
			int displayWidth = getMaxWidth();
			if (displayWidth == lastMaxWidth) return;
			lastMaxWidth = displayWidth;
		}
		firstPageKeyboard = new ActionKeyboard(this, R.xml.firstpageteclado);
		secondPageKeyboard = new ActionKeyboard(this, R.xml.secondpageteclado);
		thirdPageKeyboard = new ActionKeyboard(this, R.xml.thirdpageteclado);
		fourthPageKeyboard = new ActionKeyboard(this, R.xml.fourthpageteclado);
		fifthPageKeyboard = new ActionKeyboard(this, R.xml.fifthpageteclado);
		sixthPageKeyboard = new ActionKeyboard(this, R.xml.sixthpageteclado);
		
		symbolsShiftKeyboard = new ActionKeyboard(this, R.xml.symbols_shift);
	}

	
	@Override public View onCreateInputView() {
		keyboardView = (KeyboardView) getLayoutInflater().inflate(
				R.layout.input, null);
		keyboardView.setOnKeyboardActionListener(this);
		// Always opens on the first page; onStartInputView later swaps in currentKeyboard.
		keyboardView.setKeyboard(firstPageKeyboard);
		return keyboardView;
	}
	
	@Override public View onCreateCandidatesView() {
		candidateView = new CandidateView(this);
		candidateView.setService(this);
		return candidateView;
	}

	@Override public void onStartInput(EditorInfo attribute, boolean restarting) {
		super.onStartInput(attribute, restarting);
		// Reset our state.  We want to do this even if restarting, because
		// the underlying state of the text editor could have changed in any way.
		composingText.setLength(0);
		updateCandidates();

		if (!restarting) {
			// Clear shift states.
			metaState = 0;
		}

		suggestionsEnabled = false;
		completionMode = false;
		completions = null;

		// Only the class bits of inputType pick the page; variation and flags are read below for
		// text only.
		switch (attribute.inputType&InputType.TYPE_MASK_CLASS) {
		case InputType.TYPE_CLASS_NUMBER:
		case InputType.TYPE_CLASS_DATETIME:
			// Numbers and dates default to the symbols keyboard, with
			// no extra features.
			currentKeyboard = secondPageKeyboard;
			break;

		case InputType.TYPE_CLASS_PHONE:
			// Phones will also default to the symbols keyboard, though
			// often you will want to have a dedicated phone keyboard.
			currentKeyboard = secondPageKeyboard;
			break;

		case InputType.TYPE_CLASS_TEXT:
			// This is general text editing.  We will default to the
			// normal alphabetic keyboard, and assume that we should
			// be doing predictive text (showing candidates as the
			// user types).
			currentKeyboard = firstPageKeyboard;
			suggestionsEnabled = true;

			// We now look for a few special variations of text that will
			// modify our behavior.
			int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
			if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD ||
					variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
				// Do not display predictions / what the user is typing
				// when they are entering a password
				suggestionsEnabled = false;
			}

			if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
					|| variation == InputType.TYPE_TEXT_VARIATION_URI
					|| variation == InputType.TYPE_TEXT_VARIATION_FILTER) {
				// Our predictions are not useful for e-mail addresses,
				// URIs or filters.
				suggestionsEnabled = false;
			}

			if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
				// If this is an auto-complete text view, then our predictions
				// will not be shown and instead we will allow the editor
				// to supply their own.  We only show the editor's
				// candidates when in fullscreen mode, otherwise relying
				// own it displaying its own UI.
				suggestionsEnabled = false;
				// Completion mode holds only in fullscreen; otherwise the editor's own candidates
				// are not shown here.
				completionMode = isFullscreenMode();
			}

			// We also want to look at the current state of the editor
			// to decide whether our alphabetic keyboard should start out
			// shifted.
			updateShiftState(attribute);
			break;

		default:
			// For all unknown input types, default to the alphabetic
			// keyboard with no special features.
			currentKeyboard = firstPageKeyboard;
			updateShiftState(attribute);
		}

		// Update the label on the enter key, depending on what the application
		// says it will do.
		currentKeyboard.updateEnterLabel(getResources(), attribute.imeOptions);
	}

	
	@Override public void onFinishInput() {
		super.onFinishInput();

		// Clear current composing text and candidates.
		composingText.setLength(0);
		updateCandidates();

		// We only hide the candidates window when finishing input on
		// a particular editor.
		setCandidatesViewShown(false);
		// The next editor starts from the first page unless onStartInput picks another.
		currentKeyboard = firstPageKeyboard;
		if (keyboardView != null) {
			keyboardView.closing();
		}
	}

	@Override public void onFinishInputView(boolean finishingInput) {
		super.onFinishInputView(finishingInput);
	}

	@Override public void onDisplayCompletions(CompletionInfo[] completions) {
		if (completionMode) {
			this.completions = completions;
			if (completions != null) {
				List<String> stringList = new ArrayList<String>();
				for (int i=0; i< (completions!=null?completions.length:0); i++) {
					CompletionInfo ci = completions[i];
					// Null entries are skipped, so the candidate list can be shorter than
					// completions.
					if (ci != null) stringList.add(ci.getText().toString());
				}
				showCandidates(stringList, true, true);

			} else {
				showCandidates(null, false, false);
			}
		}
	} 
/**
 * Codes 100..228 map to n = code - 99 followed by ';', e.g. 128 gives "29;". Any other code leaves
 * emoteText empty.
 */
private void commitEmoteCode(int primaryCode, int[] keyCodes){
	CharSequence emoteText = "";
	switch(primaryCode)
    {
        case 100: emoteText = "1;"; break;   
        case 101: emoteText = "2;"; break;
        case 102: emoteText = "3;"; break;
		case 103: emoteText = "4;"; break;
		case 104: emoteText = "5;"; break;
		case 105: emoteText = "6;"; break;
		case 106: emoteText = "7;"; break;
		case 107: emoteText = "8;"; break;
		case 108: emoteText = "9;"; break;
		case 109: emoteText = "10;"; break;
		case 110: emoteText = "11;"; break;
		case 111: emoteText = "12;"; break;
		case 112: emoteText = "13;"; break;
		case 113: emoteText = "14;"; break;
		case 114: emoteText = "15;"; break;
		case 115: emoteText = "16;"; break;
		case 116: emoteText = "17;"; break;
		case 117: emoteText = "18;"; break;
		case 118: emoteText = "19;"; break;
		case 119: emoteText = "20;"; break;
		case 120: emoteText = "21;"; break;
		case 121: emoteText = "22;"; break;
		case 122: emoteText = "23;"; break;
		case 123: emoteText = "24;"; break;
		case 124: emoteText = "25;"; break;
		case 125: emoteText = "26;"; break;   
        case 126: emoteText = "27;"; break;
        case 127: emoteText = "28;"; break;
        case 128: emoteText = "29;"; break;
        case 129: emoteText = "30;"; break;
        case 130: emoteText = "31;"; break;
        case 131: emoteText = "32;"; break;
        case 132: emoteText = "33;"; break;
        case 133: emoteText = "34;"; break;
        case 134: emoteText = "35;"; break;
        case 135: emoteText = "36;"; break;
        case 136: emoteText = "37;"; break;
        case 137: emoteText = "38;"; break;
        case 138: emoteText = "39;"; break;
        case 139: emoteText = "40;"; break;
        case 140: emoteText = "41;"; break;
        case 141: emoteText = "42;"; break;
        case 142: emoteText = "43;"; break;
        case 143: emoteText = "44;"; break;
        case 144: emoteText = "45;"; break;
        case 145: emoteText = "46;"; break;   
        case 146: emoteText = "47;"; break;
        case 147: emoteText = "48;"; break;
        case 148: emoteText = "49;"; break;
        case 149: emoteText = "50;"; break;
        case 150: emoteText = "51;"; break;
        case 151: emoteText = "52;"; break;
        case 152: emoteText = "53;"; break;
        case 153: emoteText = "54;"; break;
        case 154: emoteText = "55;"; break;
        case 155: emoteText = "56;"; break;
        case 156: emoteText = "57;"; break;
        case 157: emoteText = "58;"; break;
        case 158: emoteText = "59;"; break;
        case 159: emoteText = "60;"; break;
        case 160: emoteText = "61;"; break;
        case 161: emoteText = "62;"; break;
        case 162: emoteText = "63;"; break;
        case 163: emoteText = "64;"; break;
        case 164: emoteText = "65;"; break;
        case 165: emoteText = "66;"; break;   
        case 166: emoteText = "67;"; break;
        case 167: emoteText = "68;"; break;
        case 168: emoteText = "69;"; break;
        case 169: emoteText = "70;"; break;
        case 170: emoteText = "71;"; break;
        case 171: emoteText = "72;"; break;
        case 172: emoteText = "73;"; break;
        case 173: emoteText = "74;"; break;
        case 174: emoteText = "75;"; break;
        case 175: emoteText = "76;"; break;
        case 176: emoteText = "77;"; break;
        case 177: emoteText = "78;"; break;
        case 178: emoteText = "79;"; break;
        case 179: emoteText = "80;"; break;
        case 180: emoteText = "81;"; break;
        case 181: emoteText = "82;"; break;
        case 182: emoteText = "83;"; break;
        case 183: emoteText = "84;"; break;
        case 184: emoteText = "85;"; break;
        case 185: emoteText = "86;"; break;   
        case 186: emoteText = "87;"; break;
        case 187: emoteText = "88;"; break;
        case 188: emoteText = "89;"; break;
        case 189: emoteText = "90;"; break;
        case 190: emoteText = "91;"; break;
        case 191: emoteText = "92;"; break;
        case 192: emoteText = "93;"; break;
        case 193: emoteText = "94;"; break;
        case 194: emoteText = "95;"; break;
        case 195: emoteText = "96;"; break;
        case 196: emoteText = "97;"; break;
        case 197: emoteText = "98;"; break;
        case 198: emoteText = "99;"; break;
        case 199: emoteText = "100;"; break;
        case 200: emoteText = "101;"; break;
        case 201: emoteText = "102;"; break;
        case 202: emoteText = "103;"; break;
        case 203: emoteText = "104;"; break;
        case 204: emoteText = "105;"; break;
        case 205: emoteText = "106;"; break;   
        case 206: emoteText = "107;"; break;
        case 207: emoteText = "108;"; break;
        case 208: emoteText = "109;"; break;
        case 209: emoteText = "110;"; break;
        case 210: emoteText = "111;"; break;
        case 211: emoteText = "112;"; break;
        case 212: emoteText = "113;"; break;
        case 213: emoteText = "114;"; break;
        case 214: emoteText = "115;"; break;
        case 215: emoteText = "116;"; break;
        case 216: emoteText = "117;"; break;
        case 217: emoteText = "118;"; break;
        case 218: emoteText = "119;"; break;
        case 219: emoteText = "120;"; break;
        case 220: emoteText = "121;"; break;
        case 221: emoteText = "122;"; break;
        case 222: emoteText = "123;"; break;
        case 223: emoteText = "124;"; break;
        case 224: emoteText = "125;"; break;
        case 225: emoteText = "126;"; break;   
        case 226: emoteText = "127;"; break;
        case 227: emoteText = "128;"; break;
        case 228: emoteText = "129;"; break;

	
	 }
	// Code 116 ("17;") inserts nothing: with composing text cleared, each deleteLastChar sends one
	// DEL, so three chars before the cursor go; then EncryptDialog opens and the stored input
	// method takes over.
	if(emoteText.equals("17;")){	
		composingText.setLength(0);
		getCurrentInputConnection().commitText("", 0);
		this.deleteLastChar();
		this.deleteLastChar();
		this.deleteLastChar();
		Intent i = new Intent();
	    i.setClass(getApplicationContext(), EncryptDialog.class);
	    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(i);
	    SharedPreferences settings = getSharedPreferences("config", MODE_PRIVATE);
		int keyboardNumber = settings.getInt("keyboardnumber", 0);
	    InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    List<InputMethodInfo> ims = imeManager.getEnabledInputMethodList();
	    // keyboardnumber indexes the enabled input method list, default 0; an index at or past its
	    // size (an input method was disabled) is read as the settings screen selects it: one past
	    // the end as the last, any further as the first.
	    String newIme = ims.get(keyboardNumber < ims.size() ? keyboardNumber : keyboardNumber == ims.size() ? keyboardNumber - 1 : 0).getId();
	    switchInputMethod(newIme);
	    imeManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	    
	}else if(primaryCode == 999){
		
		// Code 999 switches to the stored input method without inserting anything, then starts
		// ResetAutoLoad.
		InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        SharedPreferences settings = getSharedPreferences("config", MODE_PRIVATE);
		int keyboardNumber = settings.getInt("keyboardnumber", 0);
        List<InputMethodInfo> ims = imeManager.getEnabledInputMethodList();
        String newIme = ims.get(keyboardNumber < ims.size() ? keyboardNumber : keyboardNumber == ims.size() ? keyboardNumber - 1 : 0).getId();
        switchInputMethod(newIme);
        Intent i = new Intent();
	    i.setClass(getApplicationContext(), ResetAutoLoad.class);
	    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    startActivity(i);
	}else{
		// Reads up to three chars before the cursor. "!ws" is prepended unless those are already
		// "!ws" in any case, e.g. after "hi" code 100 gives "hi!ws1;". An unmapped code commits
		// just "!ws".
		String existingText = getCurrentInputConnection().getTextBeforeCursor(3, 0).toString();
		if(!existingText.equalsIgnoreCase("!ws")){
			emoteText="!ws"+emoteText;}
		
		// newCursorPosition 1 puts the cursor right after the inserted text.
		getCurrentInputConnection().commitText(emoteText, 1);
		// ResetAutoLoad is started after every emote insert, without animation, and closes itself
		// at once.
		Intent i = new Intent();
	    i.setClass(getApplicationContext(), ResetAutoLoad.class);
	    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    startActivity(i);
	}
}
	@Override public void onKey(int primaryCode, int[] keyCodes) {
			// Checked in this order; any unmatched code goes to commitEmoteCode.
			if (primaryCode == Keyboard.KEYCODE_DELETE) {
				deleteLastChar();
			} else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
				toggleShiftKey();
			} else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
				closeKeyboard();
			} else if (primaryCode == LatinKeyboardView.KEYCODE_OPTIONS) {
				keyboardView.getKeyboard();
			} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE && keyboardView != null){
				// Cycle through the keyboard pages
				Keyboard current = keyboardView.getKeyboard();
				// Pages cycle second, third, fourth, fifth, sixth, first; from the first page or
				// the shifted symbols page it goes to the second.
				Keyboard toOpen = secondPageKeyboard;
				if(current == secondPageKeyboard){
					toOpen = thirdPageKeyboard;
				}else if(current == thirdPageKeyboard){
					toOpen = fourthPageKeyboard;
				}else if(current == fourthPageKeyboard){
					toOpen = fifthPageKeyboard;
				}else if(current == fifthPageKeyboard){
					toOpen = sixthPageKeyboard;
				}else if(current == sixthPageKeyboard){
					toOpen = firstPageKeyboard;
				}
				keyboardView.setKeyboard(toOpen);
				// The second page always opens unshifted.
				if(toOpen == secondPageKeyboard){
					toOpen.setShifted(false);
				}
			} else {
				
				
				commitEmoteCode(primaryCode, keyCodes);
				
			}
	}
	
	@Override public void onText(CharSequence text) {
		InputConnection ic = getCurrentInputConnection();
		// With no editor connected the text is dropped.
		if (ic == null) return;
		// Batch edit so the pending composing text and the new text reach the editor as one
		// change.
		ic.beginBatchEdit();
		if (composingText.length() > 0) {
			commitComposingText(ic);
		}
		ic.commitText(text, 1);
		ic.endBatchEdit();
		updateShiftState(getCurrentInputEditorInfo());
	}
	

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back switches to the stored input method, then still falls through to
			// super.onKeyDown.
			InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	        SharedPreferences settings = getSharedPreferences("config", MODE_PRIVATE);
			int keyboardNumber = settings.getInt("keyboardnumber", 0);
	        List<InputMethodInfo> ims = imeManager.getEnabledInputMethodList();
	        String newIme = ims.get(keyboardNumber < ims.size() ? keyboardNumber : keyboardNumber == ims.size() ? keyboardNumber - 1 : 0).getId();
	        switchInputMethod(newIme);
		
			break;
		case KeyEvent.KEYCODE_DEL:
			// Delete is consumed only while composing text exists; otherwise the editor handles
			// it.
			if (composingText.length() > 0) {
				onKey(Keyboard.KEYCODE_DELETE, null);
				return true;
			}			
			break;

		case KeyEvent.KEYCODE_ENTER:
			// Let the underlying text editor handle these
			return false;

		default:
			// Alt+Space types a-n-d-r-o-i-d as key events and consumes the key; with no connection
			// it falls to the checks below.
			if (keyCode == KeyEvent.KEYCODE_SPACE
				&& (event.getMetaState()&KeyEvent.META_ALT_ON) != 0) {
					InputConnection ic = getCurrentInputConnection();
					if (ic != null) {
						ic.clearMetaKeyStates(KeyEvent.META_ALT_ON);
						sendKeyPress(KeyEvent.KEYCODE_A);
						sendKeyPress(KeyEvent.KEYCODE_N);
						sendKeyPress(KeyEvent.KEYCODE_D);
						sendKeyPress(KeyEvent.KEYCODE_R);
						sendKeyPress(KeyEvent.KEYCODE_O);
						sendKeyPress(KeyEvent.KEYCODE_I);
						sendKeyPress(KeyEvent.KEYCODE_D);
						return true;
					}
			}
			// Hardware keys are handled here only when suggestions are enabled.
			if (suggestionsEnabled && handleHardwareKey(keyCode, event)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event) {
		// If we want to do transformations on text being entered with a hard
		// keyboard, we need to process the up events to update the meta key
		// state we are tracking.
		if (suggestionsEnabled) {
			// Up events keep metaState in step with the down events tracked in handleHardwareKey.
			metaState = MetaKeyKeyListener.handleKeyUp(metaState, keyCode, event);
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override public void onUpdateSelection(int oldSelStart, int oldSelEnd,
			int newSelStart, int newSelEnd,
			int candidatesStart, int candidatesEnd) {
		super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
				candidatesStart, candidatesEnd);

		// If the cursor moved away from the composing text, drop it.
		if (composingText.length() > 0 && (newSelStart != candidatesEnd
				|| newSelEnd != candidatesEnd)) {
			composingText.setLength(0);
			updateCandidates();
			InputConnection ic = getCurrentInputConnection();
			if (ic != null) {
				ic.finishComposingText();
			}
		}
	}

	@Override
	public void swipeUp() {
		
	}
	
	public void pickFirstCandidate() {
		pickCandidate(0);
	}

	public void pickCandidate(int index) {
		// A completion is picked only in completion mode with an in-range index; otherwise any
		// composing text is committed.
		if (completionMode && completions != null && index >= 0 && index < completions.length) {
			CompletionInfo ci = completions[index];
			getCurrentInputConnection().commitCompletion(ci);
			if (candidateView != null) {
				candidateView.clear();
			}
			updateShiftState(getCurrentInputEditorInfo());
		} else if (composingText.length() > 0) {
			// If we were generating candidate suggestions for the current
			// text, we would commit one of them here.  But for this simple
			// sample, we will just commit the current text.
			commitComposingText(getCurrentInputConnection());
		}
	}

	@Override
	public void swipeDown() {
		closeKeyboard();
	}

	@Override
	public void swipeLeft() {
		deleteLastChar();
	}
	
	@Override
	public void swipeRight() {
		if (completionMode) {
			pickFirstCandidate();
		}
	}
	
	@Override
	public void onPress(int i) {
	}

	@Override
	public void onRelease(int i) {
	}

	
	private void commitComposingText(InputConnection ic) {
		if (composingText.length() > 0) {
			ic.commitText(composingText, composingText.length());
			composingText.setLength(0);
			updateCandidates();
		}
	}

	
	private void updateShiftState(EditorInfo ei) {
		// Shift changes only on the first page; caps lock forces it on, otherwise the editor's
		// caps mode at the cursor decides.
		if (ei != null && keyboardView != null && firstPageKeyboard == keyboardView.getKeyboard()) {
			int caps = 0;
			EditorInfo ei2 = getCurrentInputEditorInfo();
			// TYPE_NULL editors are not asked, so caps stays 0 for them.
			if (ei2 != null && ei2.inputType != InputType.TYPE_NULL) {
				caps = getCurrentInputConnection().getCursorCapsMode(ei.inputType);
			}
			keyboardView.setShifted(capsLock || caps != 0);
			
		}
	}

	
	@Override public void onStartInputView(EditorInfo attribute, boolean restarting) {
		super.onStartInputView(attribute, restarting);
		// Shows the page chosen in onStartInput and dismisses any key preview or popup.
		keyboardView.setKeyboard(currentKeyboard);
		keyboardView.closing();
	}

	/**
	 * For hardware keyboards, try to translate the input and reinsert it into the
	 * editor so that our processing takes effect.
	 */
	private boolean handleHardwareKey(int keyCode, KeyEvent event) {
		metaState = MetaKeyKeyListener.handleKeyDown(metaState, keyCode,
				event);
		// The char is resolved with the tracked meta state, which is then advanced past one-shot
		// modifiers.
		int c = event.getUnicodeChar(MetaKeyKeyListener.getMetaState(metaState));
		metaState = MetaKeyKeyListener.adjustMetaAfterKeypress(metaState);
		InputConnection ic = getCurrentInputConnection();
		// A non-printing key (0) or no connection is left to the default handling.
		if (c == 0 || ic == null) {
			return false;
		}

		// A dead key reports its accent with the COMBINING_ACCENT bit set; the mask keeps only the
		// accent char.
		if ((c & KeyCharacterMap.COMBINING_ACCENT) != 0) {
			c = c & KeyCharacterMap.COMBINING_ACCENT_MASK;
		}

		// If the last composing char combines with c, both are replaced by the composed char.
		if (composingText.length() > 0) {
			char accent = composingText.charAt(composingText.length() -1 );
			int composed = KeyEvent.getDeadChar(accent, c);

			if (composed != 0) {
				c = composed;
				composingText.setLength(composingText.length()-1);
			}
		}

		ic.commitText(String.valueOf((char) c), 1);

		return true;
	}


	public void showCandidates(List<String> suggestions, boolean completions, boolean typedWordValid) {
		// This never hides the candidates view; it is shown for non-empty suggestions or while the
		// extract view is up.
		if (suggestions != null && suggestions.size() > 0) {
			setCandidatesViewShown(true);
		} else if (isExtractViewShown()) {
			setCandidatesViewShown(true);
		}
		if (candidateView != null) {
			candidateView.setSuggestions(suggestions, completions, typedWordValid);
		}
	}
	
	private void updateCandidates() {
		// In completion mode the editor's completions own the candidate strip, so composing text
		// is not shown.
		if (!completionMode) {
			if (composingText.length() > 0) {
				ArrayList<String> list = new ArrayList<String>();
				list.add(composingText.toString());
				showCandidates(list, true, true);

			} else {
				showCandidates(null, false, false);
			}
		}
	}

	private void closeKeyboard() {
		// Pending composing text is committed before the window hides.
		commitComposingText(getCurrentInputConnection());
		requestHideSelf(0);
		keyboardView.closing();
	}

		private void toggleShiftKey() {
		if (keyboardView == null) return;
		Keyboard current = keyboardView.getKeyboard();
		// On the first page shift toggles and stays on while caps lock is set; on the symbols
		// pages it swaps the plain and shifted layouts.
		if (firstPageKeyboard == current) {
			checkDoubleTapShift();
			keyboardView.setShifted(capsLock || !keyboardView.isShifted());
		} else if (current == secondPageKeyboard) {
			secondPageKeyboard.setShifted(true);
			keyboardView.setKeyboard(symbolsShiftKeyboard);
			symbolsShiftKeyboard.setShifted(true);
		} else if (current == symbolsShiftKeyboard) {
			symbolsShiftKeyboard.setShifted(false);
			keyboardView.setKeyboard(secondPageKeyboard);
			secondPageKeyboard.setShifted(false);
		}
	}

	private void checkDoubleTapShift() {
		long now = System.currentTimeMillis();
		// Two shift taps within 800 ms toggle caps lock
		if (lastShiftTapTime+ 800 > now) {
			capsLock = !capsLock;
			lastShiftTapTime = 0;
		} else {
			lastShiftTapTime = now;
		}
	}

	private void deleteLastChar() {
		int length = composingText.length() ;
		// More than one char trims the composing text, exactly one clears it and commits empty
		// text, none sends a DEL to the editor.
		if (length > 1) {
			composingText.delete(length - 1, length );
			getCurrentInputConnection().setComposingText(composingText, 1);
			updateCandidates();
		} else if (length > 0) {
			composingText.setLength(0);
			getCurrentInputConnection().commitText("", 0);
			updateCandidates();
		} else {
			sendKeyPress(KeyEvent.KEYCODE_DEL);
		}
		updateShiftState(getCurrentInputEditorInfo());

	}

	private void sendKeyPress(int keyEventCode) {
		// Down then up, so the editor sees one full key press.
		getCurrentInputConnection().sendKeyEvent(
				new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
		getCurrentInputConnection().sendKeyEvent(
				new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
}

	
}
