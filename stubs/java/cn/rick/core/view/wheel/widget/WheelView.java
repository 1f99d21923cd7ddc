package cn.rick.core.view.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import cn.rick.core.view.XmlAttrs;
import cn.rick.core.view.wheel.widget.adapters.WheelViewAdapter;

/**
 * Stand-in for the cn.rick app framework's WheelView (the original is not available): a vertical
 * picker wheel drawn in code. It shows five items with the current one in the middle band; it is
 * turned by dragging or flinging and always comes to rest on an item. A cyclic wheel wraps around
 * its ends. Every change of the current item (by the user or in code) goes to the
 * OnWheelChangedListeners.
 * <p>
 * Optional XML attributes (any namespace): textSize, textColor, selectedColor, visibleItems.
 */
public class WheelView extends View {

    private static final int MODE_NONE = 0;
    private static final int MODE_FLING = 1;
    private static final int MODE_JUSTIFY = 2;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final int mTextColor;
    private final int mSelectedColor;
    private final int mVisibleItems;
    private final int mItemHeight;
    private final Scroller mScroller;
    private final int mMinFling;
    private final int mMaxFling;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    private boolean mCyclic;
    /** Pixels the items are moved down from their rest position (|offset| <= itemHeight / 2 normally). */
    private int mOffset;
    private int mScrollMode = MODE_NONE;
    private int mLastScrollerY;
    private float mLastTouchY;
    private VelocityTracker mVelocityTracker;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = XmlAttrs.getDimension(context, attrs,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, context.getResources().getDisplayMetrics()),
                "textSize");
        mTextColor = XmlAttrs.getColor(context, attrs, 0xFF999999, "textColor");
        mSelectedColor = XmlAttrs.getColor(context, attrs, 0xFF222222, "selectedColor");
        mVisibleItems = Math.max(1, XmlAttrs.getInt(context, attrs, 5, "visibleItems"));
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(0xFFCCCCCC);
        mLinePaint.setStrokeWidth(Math.max(1, XmlAttrs.dp(context, 1)));
        mItemHeight = (int) (textSize * 2.2f);
        mScroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mMinFling = vc.getScaledMinimumFlingVelocity();
        mMaxFling = vc.getScaledMaximumFlingVelocity();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        int count = getItemsCount();
        if (count > 0 && mCurrentItem >= count) {
            setCurrentItem(count - 1, false);
        }
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Makes index the current item, turning the wheel to it when animated. */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!mCyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        if (index == mCurrentItem) {
            return;
        }
        if (animated) {
            int steps = index - mCurrentItem;
            if (mCyclic) {
                int alt = steps > 0 ? steps - count : steps + count;
                if (Math.abs(alt) < Math.abs(steps)) {
                    steps = alt;
                }
            }
            mScroller.forceFinished(true);
            mScrollMode = MODE_JUSTIFY;
            mLastScrollerY = 0;
            mScroller.startScroll(0, 0, 0, -steps * mItemHeight - mOffset, 300);
            invalidate();
            return;
        }
        mScroller.forceFinished(true);
        mScrollMode = MODE_NONE;
        mOffset = 0;
        changeCurrent(index);
        invalidate();
    }

    private void changeCurrent(int index) {
        int old = mCurrentItem;
        mCurrentItem = index;
        if (old != index) {
            for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
                l.onChanged(this, old, index);
            }
        }
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    /** Moves the items by delta pixels (positive = down, towards the earlier items). */
    private void scrollBy(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        mOffset += delta;
        int half = mItemHeight / 2;
        int current = mCurrentItem;
        while (mOffset > half) {
            if (!mCyclic && current == 0) {
                break;
            }
            mOffset -= mItemHeight;
            current = current == 0 ? count - 1 : current - 1;
        }
        while (mOffset < -half) {
            if (!mCyclic && current == count - 1) {
                break;
            }
            mOffset += mItemHeight;
            current = current == count - 1 ? 0 : current + 1;
        }
        if (!mCyclic) {
            // a little give at the ends, no further
            int limit = mItemHeight;
            if (mOffset > limit) {
                mOffset = limit;
            } else if (mOffset < -limit) {
                mOffset = -limit;
            }
        }
        if (current != mCurrentItem) {
            changeCurrent(current);
        }
        invalidate();
    }

    private void justify() {
        if (mOffset == 0) {
            mScrollMode = MODE_NONE;
            return;
        }
        mScroller.forceFinished(true);
        mScrollMode = MODE_JUSTIFY;
        mLastScrollerY = 0;
        mScroller.startScroll(0, 0, 0, -mOffset, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScrollMode == MODE_NONE) {
            return;
        }
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            int delta = y - mLastScrollerY;
            mLastScrollerY = y;
            if (delta != 0) {
                scrollBy(delta);
            }
            if (mScrollMode == MODE_FLING && !mCyclic) {
                int count = getItemsCount();
                if ((mCurrentItem == 0 && mOffset > 0) || (mCurrentItem == count - 1 && mOffset < 0)) {
                    mScroller.forceFinished(true);
                }
            }
            if (!mScroller.isFinished()) {
                postInvalidateOnAnimation();
                return;
            }
        }
        if (mScrollMode == MODE_FLING) {
            justify();
        } else {
            mScrollMode = MODE_NONE;
            if (mOffset != 0 && Math.abs(mOffset) < 2) {
                mOffset = 0;
                invalidate();
            } else if (mOffset != 0) {
                justify();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mScrollMode = MODE_NONE;
                mLastTouchY = event.getY();
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (event.getY() - mLastTouchY);
                if (delta != 0) {
                    mLastTouchY = event.getY();
                    scrollBy(delta);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
                int velocity = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (Math.abs(velocity) > mMinFling && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    mScrollMode = MODE_FLING;
                    mLastScrollerY = 0;
                    mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    invalidate();
                } else {
                    justify();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int height = mVisibleItems * mItemHeight + getPaddingTop() + getPaddingBottom();
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        int width;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            float max = 0;
            int count = Math.min(getItemsCount(), 1000);
            for (int i = 0; i < count; i++) {
                CharSequence text = mAdapter.getItemText(i);
                if (text != null) {
                    max = Math.max(max, mTextPaint.measureText(text, 0, text.length()));
                }
            }
            width = (int) max + XmlAttrs.dp(getContext(), 24) + getPaddingLeft() + getPaddingRight();
            width = Math.max(width, getSuggestedMinimumWidth());
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int contentTop = getPaddingTop();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float centerY = contentTop + contentHeight / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;

        float bandTop = centerY - mItemHeight / 2f;
        float bandBottom = centerY + mItemHeight / 2f;
        canvas.drawLine(getPaddingLeft(), bandTop, getWidth() - getPaddingRight(), bandTop, mLinePaint);
        canvas.drawLine(getPaddingLeft(), bandBottom, getWidth() - getPaddingRight(), bandBottom, mLinePaint);
        if (count == 0) {
            return;
        }
        int range = contentHeight / mItemHeight / 2 + 2;
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        int save = canvas.save();
        canvas.clipRect(getPaddingLeft(), contentTop, getWidth() - getPaddingRight(), contentTop + contentHeight);
        for (int i = -range; i <= range; i++) {
            int index = mCurrentItem + i;
            if (mCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            CharSequence text = mAdapter.getItemText(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * mItemHeight + mOffset;
            float distance = Math.abs(y - centerY) / (contentHeight / 2f + mItemHeight);
            boolean selected = i == 0 && Math.abs(mOffset) < mItemHeight / 2;
            mTextPaint.setColor(selected ? mSelectedColor : mTextColor);
            mTextPaint.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            mTextPaint.setAlpha((int) (255 * Math.max(0.25f, 1f - distance)));
            canvas.drawText(text, 0, text.length(), centerX, y + baselineShift, mTextPaint);
        }
        canvas.restoreToCount(save);
    }
}
