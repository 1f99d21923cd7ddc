package cn.rick.core.view.viewpager.ex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Stand-in for the cn.rick app framework's ViewPagerCustomDuration (the original is not
 * available): a ViewPager that can flip to the next page by itself every "time span" (wrapping to
 * the first page after the last), with its own duration for those automatic page changes. While a
 * finger is down the automatic flow pauses; with setConsumeTouchEvent(true) the pager also keeps
 * its parents (e.g. a scroll view) from taking the touch.
 */
public class ViewPagerCustomDuration extends ViewPager {

    private static final Interpolator INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private DurationScroller mScroller;
    private int mScrollDuration = -1;
    private long mTimeSpan = 3000;
    private boolean mConsumeTouchEvent;
    private boolean mAutoFlow;
    private boolean mPausedByTouch;

    private final Runnable mFlowRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mAutoFlow) {
                return;
            }
            PagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                int next = (getCurrentItem() + 1) % count;
                if (mScroller != null) {
                    mScroller.useCustom = true;
                }
                try {
                    setCurrentItem(next, next != 0);
                } finally {
                    if (mScroller != null) {
                        mScroller.useCustom = false;
                    }
                }
            }
            mHandler.postDelayed(this, mTimeSpan);
        }
    };

    public ViewPagerCustomDuration(Context context) {
        super(context);
        installScroller();
    }

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        installScroller();
    }

    /** Replaces the pager's private scroller so the automatic page changes can use their own duration. */
    private void installScroller() {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            mScroller = new DurationScroller(getContext());
            field.set(this, mScroller);
        } catch (Exception e) {
            mScroller = null;
        }
    }

    /** true: touches on the pager are not given to the parents while a finger is down. */
    public void setConsumeTouchEvent(boolean consume) {
        mConsumeTouchEvent = consume;
    }

    /** Duration in ms of the automatic page changes. */
    public void setScrollDuration(int ms) {
        mScrollDuration = ms;
    }

    /** Interval in ms between two automatic page changes. */
    public void setTimeSpan(long ms) {
        mTimeSpan = Math.max(1, ms);
        if (mAutoFlow) {
            mHandler.removeCallbacks(mFlowRunnable);
            mHandler.postDelayed(mFlowRunnable, mTimeSpan);
        }
    }

    public void startAutoFlowTimer() {
        mHandler.removeCallbacks(mFlowRunnable);
        mAutoFlow = true;
        mPausedByTouch = false;
        mHandler.postDelayed(mFlowRunnable, mTimeSpan);
    }

    public void stopAutoFlowTimer() {
        mAutoFlow = false;
        mPausedByTouch = false;
        mHandler.removeCallbacks(mFlowRunnable);
    }

    private void handleTouch(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (mConsumeTouchEvent) {
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
            if (mAutoFlow) {
                mHandler.removeCallbacks(mFlowRunnable);
                mPausedByTouch = true;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mConsumeTouchEvent) {
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
            }
            if (mAutoFlow && mPausedByTouch) {
                mPausedByTouch = false;
                mHandler.removeCallbacks(mFlowRunnable);
                mHandler.postDelayed(mFlowRunnable, mTimeSpan);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mFlowRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoFlow) {
            mHandler.removeCallbacks(mFlowRunnable);
            mHandler.postDelayed(mFlowRunnable, mTimeSpan);
        }
    }

    private class DurationScroller extends Scroller {
        boolean useCustom;

        DurationScroller(Context context) {
            super(context, INTERPOLATOR);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, useCustom && mScrollDuration > 0 ? mScrollDuration : duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            startScroll(startX, startY, dx, dy, 250);
        }
    }
}
