package cn.rick.core.view.scaleablescrollview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the cn.rick app framework's HeaderScaleController (the original is not available):
 * a layout (placed in XML around the page) that links a header view (a picture pager at the top of
 * a HeaderScaleScrollView) to the scroll view. Pulling the scroll view down at its top first
 * uncovers the part of the header hidden by its negative top margin, then stretches the header
 * (up to 1.5 times its height); on release the header springs back. The header always shows at
 * least minVisibleHeight pixels.
 */
public class HeaderScaleController extends FrameLayout {

    private View mHeader;
    private View mBottomLayout;
    private int mBaseHeight;
    private int mBaseTopMargin;
    private ValueAnimator mAnimator;
    private int mPull;

    public HeaderScaleController(Context context) {
        super(context);
    }

    public HeaderScaleController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param header           the view that grows when the scroll view is over-pulled
     * @param scrollView       the scroll view that reports the pull
     * @param bottomLayout     the view laid along the header's bottom edge (re-laid out with it)
     * @param minVisibleHeight the least number of header pixels that stay visible
     */
    public void setHeader(View header, HeaderScaleScrollView scrollView, View bottomLayout, int minVisibleHeight) {
        mHeader = header;
        mBottomLayout = bottomLayout;
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        mBaseHeight = lp != null && lp.height > 0 ? lp.height : header.getHeight();
        mBaseTopMargin = lp instanceof MarginLayoutParams ? ((MarginLayoutParams) lp).topMargin : 0;
        if (mBaseHeight > 0 && mBaseHeight + mBaseTopMargin < minVisibleHeight) {
            mBaseTopMargin = Math.min(0, minVisibleHeight - mBaseHeight);
        }
        apply(0);
        if (scrollView != null) {
            scrollView.setController(this);
        }
    }

    void onPull(int distance) {
        cancelAnimation();
        apply(distance);
    }

    void onRelease() {
        cancelAnimation();
        if (mPull <= 0) {
            return;
        }
        mAnimator = ValueAnimator.ofInt(mPull, 0);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                apply((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void apply(int pull) {
        if (mHeader == null) {
            return;
        }
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        if (lp == null) {
            return;
        }
        if (mBaseHeight <= 0) {
            mBaseHeight = mHeader.getHeight();
        }
        int hidden = -mBaseTopMargin;
        int top = Math.min(0, mBaseTopMargin + pull);
        int stretch = Math.max(0, pull - Math.max(0, hidden));
        stretch = Math.min(stretch, mBaseHeight / 2);
        mPull = Math.min(pull, Math.max(0, hidden) + mBaseHeight / 2);
        if (lp instanceof MarginLayoutParams) {
            ((MarginLayoutParams) lp).topMargin = top;
        }
        if (mBaseHeight > 0) {
            lp.height = mBaseHeight + stretch;
        }
        mHeader.setLayoutParams(lp);
        if (mBottomLayout != null) {
            mBottomLayout.requestLayout();
        }
    }
}
