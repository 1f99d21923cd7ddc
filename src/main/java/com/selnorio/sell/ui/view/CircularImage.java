/*
 * Clips ImageView's normal drawing to a circle that is rebuilt from the current size on each draw.
 */
package com.selnorio.sell.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Avatar image shown as a circle: the picture is clipped to the largest circle that fits the view.
 */
public class CircularImage extends ImageView {

	/**
	 * Reused across draws instead of allocating a new Path each time.
	 */
	private final Path clipPath = new Path();

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// At zero width or height nothing at all is drawn, not even the unclipped image.
		if (w == 0 || h == 0) {
			return;
		}
		clipPath.reset();
		// A 120x80 view gets a circle of radius 40 centred at (60, 40).
		clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// Restoring to the saved count keeps the clip from applying to anything drawn after this
		// view.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
