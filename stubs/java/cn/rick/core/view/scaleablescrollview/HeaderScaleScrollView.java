package cn.rick.core.view.scaleablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * Stand-in for the cn.rick app framework's HeaderScaleScrollView (the original is not available):
 * a ScrollView that, when pulled down while already at its top, reports the pull distance to its
 * HeaderScaleController (which enlarges the header) instead of doing nothing, and reports the
 * release.
 */
public class HeaderScaleScrollView extends ScrollView {

    private static final float FRICTION = 2.0f;

    private HeaderScaleController mController;
    private final int mTouchSlop;
    private float mStartY;
    private boolean mPulling;

    public HeaderScaleScrollView(Context context) {
        this(context, null);
    }

    public HeaderScaleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    void setController(HeaderScaleController controller) {
        mController = controller;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mController != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mStartY = ev.getY();
                    mPulling = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (getScrollY() <= 0 && ev.getY() - mStartY > mTouchSlop) {
                        mStartY = ev.getY();
                        mPulling = true;
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mController == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mPulling && getScrollY() <= 0 && ev.getY() > mStartY) {
                    mPulling = true;
                    mStartY = ev.getY();
                }
                if (mPulling) {
                    int distance = (int) ((ev.getY() - mStartY) / FRICTION);
                    if (distance > 0) {
                        mController.onPull(distance);
                        return true;
                    }
                    // pushed back above the starting point: scroll normally again
                    mController.onPull(0);
                    mPulling = false;
                    MotionEvent down = MotionEvent.obtain(ev);
                    down.setAction(MotionEvent.ACTION_DOWN);
                    super.onTouchEvent(down);
                    down.recycle();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    mController.onRelease();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
