/*
 * Shows a list of suggestion strings in one grey row and turns a finger lift into an index handed
 * to the keyboard service. setSuggestions replaces the whole list and redraws. onDraw and
 * onTouchEvent both split the width evenly by the list size, so their slot arithmetic must stay in
 * step.
 */
package com.alrelin.whatsappsmilies;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of suggestions, each in an equal slot; touching one picks it in the service.
 */
public class CandidateView extends View {

	/**
	 * Must be set through setService before any touch arrives, because onTouchEvent calls it
	 * without a null check.
	 */
	private WhatsappSmiliesKeyboard service;
	private final List<String> suggestions = new ArrayList<String>();
	private final Paint paint = new Paint();

	public CandidateView(Context context) {
		super(context);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setTextSize(32);
		setBackgroundColor(Color.LTGRAY);
	}

	public void setService(WhatsappSmiliesKeyboard service) {
		this.service = service;
	}

	/**
	 * The two flags are not read. Any earlier list is dropped first, so a null list leaves the row
	 * empty.
	 */
	public void setSuggestions(List<String> suggestions, boolean completions, boolean typedWordValid) {
		clear();
		if (suggestions != null) {
			this.suggestions.addAll(suggestions);
		}
		invalidate();
	}

	public void clear() {
		suggestions.clear();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is twice the text size, 64 px with the size set in the constructor. The width
		// is whatever the parent's spec allows, starting from 0.
		setMeasuredDimension(resolveSize(0, widthMeasureSpec), (int) (paint.getTextSize() * 2));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (suggestions.isEmpty()) return;
		// Integer division: a 400 px row with 3 suggestions gives 133 px slots, and each text is
		// drawn 8 px into its slot.
		int slot = getWidth() / suggestions.size();
		// Puts the baseline half a text height below the centre, so the glyphs sit roughly in the
		// middle of the row.
		float y = (getHeight() + paint.getTextSize()) / 2;
		for (int i = 0; i < suggestions.size(); i++) {
			canvas.drawText(suggestions.get(i), i * slot + 8, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && !suggestions.isEmpty() && getWidth() > 0) {
			// The cast binds to getX alone, and the product is divided afterwards. A lift at x 300
			// on a 400 px row with two suggestions gives 300*2/400 = 1.
			int index = (int) event.getX() * suggestions.size() / getWidth();
			// A lift at the very right edge would give an index equal to the size, so it is
			// clamped to the last slot.
			service.pickCandidate(Math.min(index, suggestions.size() - 1));
		}
		// Always consumes the event, so the view keeps receiving the move and up events that
		// follow a down.
		return true;
	}
}
