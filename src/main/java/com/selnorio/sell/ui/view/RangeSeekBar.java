/*
 * Keeps the two thumbs as fractions 0..1 of the absolute range and turns them into T values only
 * on demand, through normalizedToValue and NumberType. On ACTION_DOWN, onTouchEvent picks a thumb
 * with evalPressedThumb. trackTouchEvent then maps each x to a fraction with screenToNormalized
 * and stores it through setNormalizedMinValue or setNormalizedMaxValue, which clamp to 0..1 and
 * keep min at or below max. onDraw maps the fractions back to x with normalizedToScreen and lays
 * out the line, the thumbs and the labels. pressedThumb is the state that touch handling and
 * drawing share.
 */
package com.selnorio.sell.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.math.BigDecimal;

/**
 * A bar with two thumbs that picks a range [min, max] between an absolute minimum and maximum,
 * e.g. a price range. The part between the thumbs is drawn in the active colour, the rest in the
 * inactive colour; each thumb's value is written above it, followed by the unit, and the absolute
 * maximum is written as maxLabel (e.g. "不限", no limit). Integer types snap to whole numbers.
 */
public class RangeSeekBar<T extends Number> extends View {

	/**
	 * Values of pressedThumb; 0 means no thumb is being dragged.
	 */
	private static final int THUMB_MIN = 1;
	private static final int THUMB_MAX = 2;

	/**
	 * Taken from the absolute minimum's class only.
	 */
	private final NumberType numberType;
	/**
	 * Both limits are kept as doubles, so the maps between value, fraction and x are plain
	 * arithmetic.
	 */
	private final double absoluteMinPrim;
	private final double absoluteMaxPrim;

	private final int activeColor;
	private final int inactiveColor;
	private final Bitmap thumbImage;
	private final Bitmap thumbPressedImage;
	private final String unit;
	private final String maxLabel;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF lineRect = new RectF();
	private final float density;
	/**
	 * Half a thumb is kept free at each end of the line so a thumb at 0 or 1 is drawn fully inside
	 * the view; without a thumb bitmap, 12 dp is used.
	 */
	private final float thumbHalfWidth;
	private final float thumbHalfHeight;
	private final float lineHeight;
	private final float textSize;
	private final float padding;

	/** Selected values, normalised to 0..1. */
	private double normalizedMinValue = 0d;
	private double normalizedMaxValue = 1d;
	private int pressedThumb = 0;

	/**
	 * @param absoluteMinValue smallest selectable value
	 * @param absoluteMaxValue largest selectable value; shown as maxLabel
	 * @param activeColor colour of the line between the thumbs
	 * @param inactiveColor colour of the line outside the thumbs
	 * @param thumbRes drawable of a thumb
	 * @param thumbPressedRes drawable of a thumb while it is dragged
	 * @param unit text written after each value (may be empty)
	 * @param maxLabel text written instead of the absolute maximum
	 */
	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context, int activeColor,
			int inactiveColor, int thumbRes, int thumbPressedRes, String unit, String maxLabel) {
		super(context);
		this.absoluteMinPrim = absoluteMinValue.doubleValue();
		this.absoluteMaxPrim = absoluteMaxValue.doubleValue();
		this.numberType = NumberType.fromNumber(absoluteMinValue);
		this.activeColor = activeColor;
		this.inactiveColor = inactiveColor;
		this.thumbImage = BitmapFactory.decodeResource(getResources(), thumbRes);
		Bitmap pressed = BitmapFactory.decodeResource(getResources(), thumbPressedRes);
		// A missing pressed drawable falls back to the plain thumb.
		this.thumbPressedImage = pressed != null ? pressed : thumbImage;
		this.unit = unit == null ? "" : unit;
		this.maxLabel = maxLabel;

		density = getResources().getDisplayMetrics().density;
		float defaultHalf = 12 * density;
		thumbHalfWidth = thumbImage != null ? thumbImage.getWidth() / 2f : defaultHalf;
		thumbHalfHeight = thumbImage != null ? thumbImage.getHeight() / 2f : defaultHalf;
		lineHeight = 3 * density;
		textSize = 13 * density;
		padding = 4 * density;
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public T getSelectedMinValue() {
		return normalizedToValue(normalizedMinValue);
	}

	public void setSelectedMinValue(T value) {
		// Equal limits would make valueToNormalized divide by zero, so the thumb is put at its end
		// instead.
		if (absoluteMaxPrim - absoluteMinPrim == 0) {
			setNormalizedMinValue(0d);
		} else {
			// valueToNormalized gives 0 for null; results outside 0..1 or past the other thumb are
			// clamped in setNormalizedMinValue.
			setNormalizedMinValue(valueToNormalized(value));
		}
	}

	public T getSelectedMaxValue() {
		return normalizedToValue(normalizedMaxValue);
	}

	public void setSelectedMaxValue(T value) {
		if (absoluteMaxPrim - absoluteMinPrim == 0) {
			setNormalizedMaxValue(1d);
		} else {
			setNormalizedMaxValue(valueToNormalized(value));
		}
	}

	private void setNormalizedMinValue(double value) {
		// The min is first capped at the current max and then clamped to 0..1; e.g. with max 0.4,
		// asking for 0.7 gives 0.4. The order of calls therefore matters when moving both values.
		normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, normalizedMaxValue)));
		invalidate();
	}

	private void setNormalizedMaxValue(double value) {
		// Mirror of the min: raised to at least the current min, then clamped to 0..1.
		normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, normalizedMinValue)));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without a width constraint 200 dp is used; any other mode takes the given size as it is.
		int width = (int) (200 * density);
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		// The default height stacks the text, three paddings and a full thumb: lineCenterY plus
		// half a thumb plus one padding below.
		int height = (int) (textSize + padding * 3 + thumbHalfHeight * 2);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	/** Vertical centre of the line and thumbs: below the value texts. */
	private float lineCenterY() {
		return textSize + padding * 2 + thumbHalfHeight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = lineCenterY();

		// whole line in the inactive colour
		lineRect.set(thumbHalfWidth, centerY - lineHeight / 2, getWidth() - thumbHalfWidth,
				centerY + lineHeight / 2);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(inactiveColor);
		canvas.drawRect(lineRect, paint);

		// the selected range in the active colour
		float minX = normalizedToScreen(normalizedMinValue);
		float maxX = normalizedToScreen(normalizedMaxValue);
		lineRect.left = minX;
		lineRect.right = maxX;
		paint.setColor(activeColor);
		canvas.drawRect(lineRect, paint);

		// A thumb is drawn with its pressed look only while that thumb is being dragged.
		drawThumb(canvas, minX, centerY, pressedThumb == THUMB_MIN);
		drawThumb(canvas, maxX, centerY, pressedThumb == THUMB_MAX);

		// the values above the thumbs
		paint.setTextSize(textSize);
		paint.setColor(activeColor);
		paint.setTextAlign(Paint.Align.CENTER);
		// The label baseline sits half a padding below one text size from the top, above the
		// thumbs at lineCenterY.
		float textY = textSize + padding / 2;
		String minText = valueText(getSelectedMinValue());
		String maxText = valueText(getSelectedMaxValue());
		float minTextX = clampTextX(minX, minText);
		float maxTextX = clampTextX(maxX, maxText);
		// Keep the two texts apart when the thumbs are close together.
		float gap = (paint.measureText(minText) + paint.measureText(maxText)) / 2 + padding;
		if (maxTextX - minTextX < gap) {
			float mid = (minTextX + maxTextX) / 2;
			minTextX = mid - gap / 2;
			maxTextX = mid + gap / 2;
		}
		canvas.drawText(minText, minTextX, textY, paint);
		canvas.drawText(maxText, maxTextX, textY, paint);
	}

	private float clampTextX(float x, String text) {
		float half = paint.measureText(text) / 2;
		// Keeps the whole label inside the view: its centre stays at least half its width from
		// each edge.
		return Math.max(half, Math.min(getWidth() - half, x));
	}

	private void drawThumb(Canvas canvas, float x, float centerY, boolean pressed) {
		Bitmap bitmap = pressed ? thumbPressedImage : thumbImage;
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, x - thumbHalfWidth, centerY - thumbHalfHeight, paint);
		} else {
			paint.setColor(activeColor);
			// Without any bitmap the thumb is a circle in the active colour, slightly larger while
			// pressed.
			canvas.drawCircle(x, centerY, pressed ? thumbHalfWidth : thumbHalfWidth * 0.85f, paint);
		}
	}

	/** The label of a value: maxLabel at the absolute maximum, else the number and the unit. */
	private String valueText(T value) {
		// Compared as doubles, so a value that rounds up to the absolute maximum also shows
		// maxLabel.
		if (maxLabel != null && value.doubleValue() >= absoluteMaxPrim) {
			return maxLabel;
		}
		// Uses the number's own toString, so a Double shows e.g. "150.0" and the integer types
		// show a whole number.
		return value + unit;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// Masking drops the pointer-index bits, so secondary-pointer actions fall to default.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				pressedThumb = evalPressedThumb(event.getX());
				if (pressedThumb == 0) {
					// A down away from both thumbs goes to View's own handling, and its return
					// value decides whether the rest of the gesture reaches this view.
					return super.onTouchEvent(event);
				}
				setPressed(true);
				ViewParent parent = getParent();
				if (parent != null) {
					// Dragging must not scroll the surrounding form.
					parent.requestDisallowInterceptTouchEvent(true);
				}
				// The thumb jumps straight to the touch x even when the touch was only within
				// reach of it.
				trackTouchEvent(event);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				if (pressedThumb != 0) {
					trackTouchEvent(event);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pressedThumb != 0) {
					// The UP or CANCEL position is applied too before the drag ends.
					trackTouchEvent(event);
				}
				pressedThumb = 0;
				setPressed(false);
				invalidate();
				break;
			default:
				break;
		}
		return true;
	}

	private void trackTouchEvent(MotionEvent event) {
		double value = screenToNormalized(event.getX());
		if (pressedThumb == THUMB_MIN) {
			setNormalizedMinValue(value);
		} else if (pressedThumb == THUMB_MAX) {
			setNormalizedMaxValue(value);
		}
	}

	/**
	 * The thumb under the touch, or 0. When both are in reach (close together), the one on the
	 * side of the touch is taken, so a pair at either end can still be pulled apart.
	 */
	private int evalPressedThumb(float touchX) {
		float minX = normalizedToScreen(normalizedMinValue);
		float maxX = normalizedToScreen(normalizedMaxValue);
		// Touch reach is 1.5 thumb half-widths but at least 16 dp; e.g. a 24 px wide thumb at
		// density 2 gives max(18, 32) = 32 px.
		float reach = Math.max(thumbHalfWidth * 1.5f, 16 * density);
		boolean minIn = Math.abs(touchX - minX) <= reach;
		boolean maxIn = Math.abs(touchX - maxX) <= reach;
		if (minIn && maxIn) {
			if (touchX < minX) {
				return THUMB_MIN;
			}
			if (touchX > maxX) {
				return THUMB_MAX;
			}
			// With the touch between two close thumbs: a max already at 1 cannot move right, so
			// the min is taken; a min at 0 likewise hands the touch to the max.
			if (normalizedMaxValue >= 1d) {
				return THUMB_MIN;
			}
			if (normalizedMinValue <= 0d) {
				return THUMB_MAX;
			}
			// Otherwise the nearer thumb is taken, and the min wins a tie.
			return Math.abs(touchX - minX) <= Math.abs(touchX - maxX) ? THUMB_MIN : THUMB_MAX;
		} else if (minIn) {
			return THUMB_MIN;
		} else if (maxIn) {
			return THUMB_MAX;
		}
		return 0;
	}

	private T normalizedToValue(double normalized) {
		// Linear map back to a value; e.g. limits 0 and 5000 with fraction 0.25 give 1250.0, which
		// is then rounded for the integer types.
		return numberType.toNumber(absoluteMinPrim + normalized * (absoluteMaxPrim - absoluteMinPrim));
	}

	private double valueToNormalized(T value) {
		if (value == null) {
			return 0d;
		}
		// Divides by the span; the public setters handle a zero span before calling this.
		return (value.doubleValue() - absoluteMinPrim) / (absoluteMaxPrim - absoluteMinPrim);
	}

	private float normalizedToScreen(double normalized) {
		// Fraction 0 maps to thumbHalfWidth and 1 to width minus thumbHalfWidth; e.g. width 400
		// and half width 20 put 0.5 at 200.
		return (float) (thumbHalfWidth + normalized * (getWidth() - 2 * thumbHalfWidth));
	}

	private double screenToNormalized(float screenX) {
		int width = getWidth();
		// A view no wider than a thumb has no track, so every touch reads as 0.
		if (width <= 2 * thumbHalfWidth) {
			return 0d;
		}
		double result = (screenX - thumbHalfWidth) / (width - 2 * thumbHalfWidth);
		// Touches left or right of the track clamp to its ends.
		return Math.min(1d, Math.max(0d, result));
	}

	/** The Number subclass of the bar's values, to turn a double back into T. */
	private enum NumberType {
		LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

		static <E extends Number> NumberType fromNumber(E value) {
			if (value instanceof Long) {
				return LONG;
			}
			if (value instanceof Double) {
				return DOUBLE;
			}
			if (value instanceof Integer) {
				return INTEGER;
			}
			if (value instanceof Float) {
				return FLOAT;
			}
			if (value instanceof Short) {
				return SHORT;
			}
			if (value instanceof Byte) {
				return BYTE;
			}
			if (value instanceof BigDecimal) {
				return BIG_DECIMAL;
			}
			// Any other Number class is rejected when the bar is built.
			throw new IllegalArgumentException("Number class '" + value.getClass().getName()
					+ "' is not supported");
		}

		@SuppressWarnings("unchecked")
		<E extends Number> E toNumber(double value) {
			switch (this) {
				case LONG:
					// Integer kinds round to the nearest whole value; short and byte narrow the
					// rounded long by casting.
					return (E) Long.valueOf(Math.round(value));
				case DOUBLE:
					return (E) Double.valueOf(value);
				case INTEGER:
					return (E) Integer.valueOf((int) Math.round(value));
				case FLOAT:
					return (E) Float.valueOf((float) value);
				case SHORT:
					return (E) Short.valueOf((short) Math.round(value));
				case BYTE:
					return (E) Byte.valueOf((byte) Math.round(value));
				case BIG_DECIMAL:
					// BigDecimal.valueOf uses the double's canonical string form.
					return (E) BigDecimal.valueOf(value);
				default:
					throw new IllegalStateException("unknown number type " + this);
			}
		}
	}
}
