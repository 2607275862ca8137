/*
 * Keyboard whose keys are all built as OffsetKey objects while the layout XML is parsed,
 * remembering the key with code 10 (line feed) as the enter key. updateEnterLabel later uses the
 * editor's ime options to swap that key's icon for a text label.
 */
package com.alrelin.whatsappsmilies;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

public class ActionKeyboard extends Keyboard {

	/**
	 * Assigned from createKeyFromXml while the superclass constructor is still parsing. Because
	 * the field has no initializer, that value survives construction. It stays null when the
	 * layout has no code-10 key, and then updateEnterLabel does nothing.
	 */
	private Key enterKey;

	public ActionKeyboard(final Context context, final int layoutTemplateResId) {
		super(context, layoutTemplateResId);
	}

	/**
	 * This looks at the ime options given by the current editor, to set the
	 * appropriate label on the keyboard's enter key (if it has one).
	 */
	void updateEnterLabel(final Resources res, final int imeOptions) {
		if (this.enterKey != null) {
			// The no-enter-action flag is kept in the mask, so IME_ACTION_GO with that flag set
			// matches no case and falls through to the default send label.
			switch ((EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION) & imeOptions) {
			case EditorInfo.IME_ACTION_GO:
				this.enterKey.iconPreview = null;
				this.enterKey.icon = null;
				this.enterKey.label = res.getText(R.string.label_go_key);
				break;
			case EditorInfo.IME_ACTION_NEXT:
				this.enterKey.iconPreview = null;
				this.enterKey.icon = null;
				this.enterKey.label = res.getText(R.string.label_next_key);
				break;
			case EditorInfo.IME_ACTION_SEND:
				this.enterKey.iconPreview = null;
				this.enterKey.icon = null;
				this.enterKey.label = res.getText(R.string.label_send_key);
				break;
			default:
				this.enterKey.iconPreview = null;
				this.enterKey.icon = null;
				this.enterKey.label = res.getText(R.string.label_send_key);
				break;
			}
		}
	}

	@Override
	protected Key createKeyFromXml(final Resources res, final Row parent, final int x, final int y, final XmlResourceParser parser) {
		final Key key = new OffsetKey(res, parent, x, y, parser);
		// If several keys carry code 10, the last one parsed wins.
		if (key.codes[0] == 10) {
			this.enterKey = key;
		}
		return key;
	}
}
