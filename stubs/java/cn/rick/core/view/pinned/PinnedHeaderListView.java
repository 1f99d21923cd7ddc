package cn.rick.core.view.pinned;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Stand-in for the cn.rick app framework's PinnedHeaderListView (the original is not available): a
 * ListView over a BaseSectionListAdapter that keeps the header of the section at the top drawn
 * over the first rows; the next section's row pushes it up as it arrives.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    private BaseSectionListAdapter mAdapter;
    private View mHeaderView;
    private boolean mHeaderVisible;
    private int mHeaderWidth;
    private int mHeaderHeight;
    private int mHeaderOffset;
    private OnScrollListener mDelegateScrollListener;

    public PinnedHeaderListView(Context context) {
        super(context);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    /** Sets the sectioned adapter; the adapter also receives the list's item clicks. */
    public void setAdapter(BaseSectionListAdapter adapter) {
        mAdapter = adapter;
        super.setAdapter(adapter);
        super.setOnItemClickListener(adapter);
    }

    /** The view drawn pinned at the top; its text is set with the adapter's setHeaderViewText. */
    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        if (mHeaderView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mDelegateScrollListener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureHeader();
    }

    private void measureHeader() {
        if (mHeaderView != null) {
            ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
            mHeaderView.measure(widthSpec, heightSpec);
            mHeaderWidth = mHeaderView.getMeasuredWidth();
            mHeaderHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    private void configureHeaderView(int firstVisible) {
        if (mHeaderView == null || mAdapter == null) {
            return;
        }
        int position = firstVisible - getHeaderViewsCount();
        if (position < 0 || position >= mAdapter.getCount()) {
            mHeaderVisible = false;
            return;
        }
        mAdapter.setHeaderViewText(mHeaderView, mAdapter.getSectionName(position));
        if (mHeaderView.isLayoutRequested() && getMeasuredWidth() > 0) {
            measureHeader();
            mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
        }
        int offset = 0;
        if (mAdapter.isSectionEnd(position) && getChildCount() > 0) {
            View first = getChildAt(0);
            int bottom = first.getBottom();
            if (bottom < mHeaderHeight) {
                offset = bottom - mHeaderHeight;
            }
        }
        mHeaderOffset = offset;
        mHeaderVisible = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderVisible && mHeaderView != null) {
            int save = canvas.save();
            canvas.translate(0, mHeaderOffset);
            mHeaderView.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        configureHeaderView(firstVisibleItem);
        invalidate();
        if (mDelegateScrollListener != null) {
            mDelegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mDelegateScrollListener != null) {
            mDelegateScrollListener.onScrollStateChanged(view, scrollState);
        }
    }
}
