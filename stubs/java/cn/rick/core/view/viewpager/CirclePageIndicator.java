package cn.rick.core.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import cn.rick.core.view.XmlAttrs;

/**
 * Stand-in for the cn.rick app framework's CirclePageIndicator (the original is not available): a
 * row of dots under a ViewPager, one per page, with a filled dot that follows the pager while it
 * scrolls. It listens to the pager itself and forwards every page event to the listener given
 * with setOnPageChangeListener.
 * <p>
 * Optional XML attributes (any namespace): fillColor, pageColor, strokeColor, radius, snap.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private boolean mSnap;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private int mSnapPage;
    private float mPageOffset;
    private int mScrollState;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        mPaintPage.setStyle(Paint.Style.FILL);
        mPaintPage.setColor(XmlAttrs.getColor(context, attrs, 0x66FFFFFF, "pageColor"));
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeWidth(XmlAttrs.getDimension(context, attrs, density, "strokeWidth"));
        mPaintStroke.setColor(XmlAttrs.getColor(context, attrs, 0x00000000, "strokeColor"));
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(XmlAttrs.getColor(context, attrs, 0xFFFFFFFF, "fillColor"));
        mRadius = XmlAttrs.getDimension(context, attrs, 3 * density, "radius");
        mSnap = XmlAttrs.getBoolean(context, attrs, false, "snap");
    }

    /** Binds the indicator to a pager: it becomes the pager's page-change listener. */
    public void setViewPager(ViewPager view) {
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.setOnPageChangeListener(null);
        }
        mViewPager = view;
        if (mViewPager != null) {
            mViewPager.setOnPageChangeListener(this);
            mCurrentPage = mViewPager.getCurrentItem();
            mSnapPage = mCurrentPage;
        }
        mPageOffset = 0;
        requestLayout();
        invalidate();
    }

    /** The listener receives the pager's events after the indicator has handled them. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /** Re-reads the page count (and current page) after the pager's adapter changed. */
    public void notifyDataSetChanged() {
        if (mViewPager != null) {
            mCurrentPage = mViewPager.getCurrentItem();
        }
        int count = getCount();
        if (mCurrentPage >= count) {
            mCurrentPage = Math.max(0, count - 1);
        }
        mSnapPage = mCurrentPage;
        mPageOffset = 0;
        requestLayout();
        invalidate();
    }

    private int getCount() {
        if (mViewPager == null) {
            return 0;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        if (mCurrentPage >= count) {
            mCurrentPage = count - 1;
        }
        float threeRadius = mRadius * 3;
        float left = getPaddingLeft();
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float totalWidth = (count - 1) * threeRadius + 2 * mRadius;
        float startX = left + (contentWidth - totalWidth) / 2f + mRadius;
        float top = getPaddingTop();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float cy = top + contentHeight / 2f;

        float pageRadius = mRadius;
        if (mPaintStroke.getStrokeWidth() > 0 && mPaintStroke.getColor() != 0) {
            pageRadius -= mPaintStroke.getStrokeWidth() / 2f;
        }
        for (int i = 0; i < count; i++) {
            float cx = startX + i * threeRadius;
            if (mPaintPage.getAlpha() > 0) {
                canvas.drawCircle(cx, cy, pageRadius, mPaintPage);
            }
            if (pageRadius != mRadius) {
                canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
            }
        }
        float pos = mSnap ? mSnapPage : mCurrentPage + mPageOffset;
        canvas.drawCircle(startX + pos * threeRadius, cy, mRadius, mPaintFill);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measure(widthMeasureSpec, true), measure(heightMeasureSpec, false));
    }

    private int measure(int spec, boolean horizontal) {
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        }
        int result;
        if (horizontal) {
            int count = getCount();
            result = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
                    + Math.max(0, count - 1) * mRadius + 1);
        } else {
            result = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
        }
        if (mode == MeasureSpec.AT_MOST) {
            result = Math.min(result, size);
        }
        return result;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mSnap || mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            mPageOffset = 0;
        }
        mSnapPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
