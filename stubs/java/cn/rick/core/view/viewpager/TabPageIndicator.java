package cn.rick.core.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rick.core.view.XmlAttrs;

/**
 * Stand-in for the cn.rick app framework's TabPageIndicator (the original is not available): a
 * horizontal strip of tabs titled by the pager adapter's getPageTitle. Tapping a tab shows that
 * page; the selected tab is marked and kept in view. It listens to the pager itself and forwards
 * every page event to the listener given with setOnPageChangeListener.
 * <p>
 * Optional XML attributes (any namespace): textColor, selectedColor (tab text colours),
 * textSize.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout mTabLayout;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTextColor;
    private final int mSelectedColor;
    private final float mTextSize;
    private final int mIndicatorHeight;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mSelectedTabIndex;

    private final OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            setCurrentItem((Integer) view.getTag());
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        mTextColor = XmlAttrs.getColor(context, attrs, 0xFF666666, "textColor");
        mSelectedColor = XmlAttrs.getColor(context, attrs, 0xFF2A8CE0, "selectedColor", "fillColor");
        mTextSize = XmlAttrs.getDimension(context, attrs,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                        context.getResources().getDisplayMetrics()), "textSize");
        mIndicatorHeight = XmlAttrs.dp(context, 2);
        mIndicatorPaint.setColor(mSelectedColor);
        mTabLayout = new LinearLayout(context);
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Builds one tab per page and becomes the pager's page-change listener. */
    public void setViewPager(ViewPager view) {
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.setOnPageChangeListener(null);
        }
        mViewPager = view;
        if (view != null) {
            view.setOnPageChangeListener(this);
        }
        notifyDataSetChanged();
    }

    /** The listener receives the pager's events after the indicator has handled them. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /** Shows the page of the given index and marks its tab. */
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            return;
        }
        mSelectedTabIndex = item;
        mViewPager.setCurrentItem(item);
        selectTab(item);
    }

    private void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        if (mViewPager == null) {
            return;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int pad = XmlAttrs.dp(getContext(), 12);
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setPadding(pad, pad / 2, pad, pad / 2);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            tab.setTag(i);
            tab.setFocusable(true);
            tab.setOnClickListener(mTabClickListener);
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        selectTab(mViewPager.getCurrentItem());
        requestLayout();
    }

    private void selectTab(int index) {
        mSelectedTabIndex = index;
        int count = mTabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            final TextView child = (TextView) mTabLayout.getChildAt(i);
            boolean selected = i == index;
            child.setSelected(selected);
            child.setTextColor(selected ? mSelectedColor : mTextColor);
            child.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            if (selected) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
                    }
                });
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSelectedTabIndex < 0 || mSelectedTabIndex >= mTabLayout.getChildCount()) {
            return;
        }
        View tab = mTabLayout.getChildAt(mSelectedTabIndex);
        int bottom = getHeight();
        canvas.drawRect(tab.getLeft(), bottom - mIndicatorHeight, tab.getRight(), bottom, mIndicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
