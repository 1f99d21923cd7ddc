/*
 * Draws a vertical column of 27 labels, "#" then A to Z, in equal cells and turns a touch or slide
 * on it into a letter choice. onTouchEvent maps the touch's y to a cell index. select then marks
 * that cell, reports the letter to the StatusChangeListener and scrolls the ListView to the
 * position that findPosition looks up in the alpha indexer. Release clears the mark. The ListView,
 * indexer and listener are set from outside, and each step is skipped while its object is absent.
 */
package com.selnorio.sell.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.HashMap;

/**
 * A-Z side bar of a sectioned list: touching or sliding over a letter jumps the list to the first
 * row of that letter's section (from the alpha indexer) and reports the letter to the status
 * listener, which can show it large over the list.
 */
public class QuickAlphabeticView extends View {

	/**
	 * Reports the touch on the bar: down, each letter reached while sliding, and release.
	 */
	public static interface StatusChangeListener {

		public void onDown();

		public void onMove(String key);

		public void onUp();
	}

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ListView listView;
	private HashMap<String, Integer> alphaIndexer;
	private StatusChangeListener statusListener;
	/**
	 * Index into LETTERS of the highlighted letter, or -1 for none; onDraw colours only this cell,
	 * and release and init reset it.
	 */
	private int choose = -1;
	/**
	 * True from ACTION_DOWN until release or cancel; onDraw shades the whole bar while it is set.
	 */
	private boolean pressed;

	public QuickAlphabeticView(Context context) {
		super(context);
	}

	public QuickAlphabeticView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuickAlphabeticView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Resets the bar: no letter chosen, no index yet.
	 */
	public void init() {
		choose = -1;
		pressed = false;
		alphaIndexer = new HashMap<String, Integer>();
		invalidate();
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * Letter to the position of the first row of its section.
	 */
	public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
		this.alphaIndexer = alphaIndexer;
	}

	public void setStatusListener(StatusChangeListener statusListener) {
		this.statusListener = statusListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pressed) {
			canvas.drawColor(0x33000000);
		}
		int width = getWidth();
		int height = getHeight();
		if (height <= 0) {
			return;
		}
		// Each label gets an equal share of the height; e.g. a 540 px bar gives 20 px cells and a
		// 16 px text size, unless the 14 sp cap is smaller.
		float cell = height / (float) LETTERS.length;
		paint.setTextSize(Math.min(cell * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#1e88e5") : Color.parseColor("#666666"));
			paint.setFakeBoldText(i == choose);
			// Baseline that centres the glyph in cell i: ascent is negative, so subtracting half
			// of descent plus ascent moves the baseline below the cell middle by half the text
			// height.
			float y = cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(LETTERS[i], width / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Scales y from 0..height onto 27 cells; e.g. y 100 on a 540 px bar gives 100 / 540 * 27 =
		// 5, which is "E". A slide past either end gives an index outside the range, which is
		// clamped below.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (index < 0) {
			index = 0;
		} else if (index >= LETTERS.length) {
			index = LETTERS.length - 1;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressed = true;
			if (statusListener != null) {
				statusListener.onDown();
			}
			select(index);
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a change of cell calls select, so the listener and the list see each letter
			// once per slide rather than on every move event.
			if (index != choose) {
				select(index);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pressed = false;
			choose = -1;
			invalidate();
			if (statusListener != null) {
				statusListener.onUp();
			}
			break;
		default:
			break;
		}
		// Returning true for every action keeps the rest of the gesture's MOVE and UP events
		// coming to this view.
		return true;
	}

	private void select(int index) {
		choose = index;
		String key = LETTERS[index];
		if (statusListener != null) {
			statusListener.onMove(key);
		}
		Integer position = findPosition(key);
		if (position != null && listView != null) {
			listView.setSelection(position);
		}
		invalidate();
	}

	/**
	 * The section of the letter (either case); when it has none, the next section after it.
	 */
	private Integer findPosition(String key) {
		if (alphaIndexer == null || alphaIndexer.isEmpty()) {
			return null;
		}
		Integer position = positionOf(key);
		if (position != null) {
			return position;
		}
		// start stays 0 when key is not one of LETTERS, so the scan then begins at "#". For a
		// listed key it begins at the next letter; e.g. with no "C" section it tries "D", then
		// "E".
		int start = 0;
		for (int i = 0; i < LETTERS.length; i++) {
			if (LETTERS[i].equals(key)) {
				start = i + 1;
				break;
			}
		}
		for (int i = start; i < LETTERS.length; i++) {
			position = positionOf(LETTERS[i]);
			if (position != null) {
				return position;
			}
		}
		// Null when neither the letter nor any later letter has a section, e.g. "Z" with no Z
		// rows; select then leaves the list where it is.
		return null;
	}

	private Integer positionOf(String key) {
		Integer position = alphaIndexer.get(key);
		if (position == null) {
			// Indexer keys may be lower case; the letter as given is tried first.
			position = alphaIndexer.get(key.toLowerCase());
		}
		return position;
	}
}
