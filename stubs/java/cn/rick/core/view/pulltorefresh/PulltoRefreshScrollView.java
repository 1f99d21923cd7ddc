package cn.rick.core.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Stand-in for the cn.rick app framework's PulltoRefreshScrollView (the original is not
 * available): a ScrollView with pull-down reload and pull-up "load more" (see PullToRefreshBase).
 * The content is added to getRefreshableView().
 */
public class PulltoRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PulltoRefreshScrollView(Context context) {
        super(context);
    }

    public PulltoRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullDown() {
        return mRefreshableView.getScrollY() <= 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        View child = mRefreshableView.getChildAt(0);
        if (child == null) {
            return true;
        }
        return mRefreshableView.getScrollY() >= child.getHeight() - mRefreshableView.getHeight();
    }

    @Override
    protected void scrollToEnd() {
        View child = mRefreshableView.getChildAt(0);
        if (child != null) {
            mRefreshableView.scrollTo(0, Math.max(0, child.getHeight() - mRefreshableView.getHeight()));
        }
    }
}
