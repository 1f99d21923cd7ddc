/*
 * Lets ImageView draw first, then draws a full ring and a progress arc on top of it with two
 * stroke paints. setProgress clamps the value and schedules a redraw that uses it.
 */
package com.selnorio.sell.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A round performance gauge: a grey ring with a coloured arc for the progress (0-100 percent),
 * drawn over whatever image the view shows.
 */
public class PerformanceCircularImage extends ImageView {

	private float progress;
	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public PerformanceCircularImage(Context context) {
		super(context);
		init();
	}

	public PerformanceCircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The stroke is 4dp; at a density of 2 that is 8 pixels.
		float stroke = 4 * getResources().getDisplayMetrics().density;
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(stroke);
		trackPaint.setColor(Color.parseColor("#e0e0e0"));
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(stroke);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setColor(Color.parseColor("#ff8f00"));
	}

	/**
	 * @param percent 0 to 100; values outside are clamped
	 */
	public void setProgress(float percent) {
		// A value of 130 is stored as 100, and -5 as 0.
		progress = Math.max(0f, Math.min(100f, percent));
		// postInvalidate can also be called from a thread other than the UI thread.
		postInvalidate();
	}

	public float getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = trackPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		// The square is centred and inset by half the stroke so the ring stays inside the view. A
		// 100x80 view with an 8px stroke gets the oval (14, 4, 86, 76).
		float left = (getWidth() - size) / 2 + half;
		float top = (getHeight() - size) / 2 + half;
		oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
		canvas.drawArc(oval, 0, 360, false, trackPaint);
		// The arc starts at the top, -90 degrees, and sweeps clockwise. A progress of 25 covers 90
		// degrees.
		canvas.drawArc(oval, -90, 360 * progress / 100f, false, progressPaint);
	}
}
