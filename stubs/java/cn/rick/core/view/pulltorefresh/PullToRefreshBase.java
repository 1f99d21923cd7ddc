package cn.rick.core.view.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.rick.core.view.XmlAttrs;

/**
 * Stand-in for the cn.rick app framework's PullToRefreshBase (the original is not available): a
 * vertical container around a scrollable view T. Pulling down while T is at its top shows a header;
 * released far enough it turns into a spinner and OnRefreshListener.onHeaderRefresh() is called.
 * Pulling up while T is at its end does the same with a footer and onFooterRefresh(). The spinner
 * stays until onRefreshComplete(). The header and footer are built in code.
 * <p>
 * The inner view is created with the container's XML attributes (so list attributes such as
 * divider or cacheColorHint apply to it), without its id, padding, background and visibility.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Told when the user asks for a reload (header) or for more items (footer). */
    public interface OnRefreshListener {
        void onHeaderRefresh();

        void onFooterRefresh();
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private static final int DRAG_NONE = 0;
    private static final int DRAG_HEADER = 1;
    private static final int DRAG_FOOTER = 2;

    private static final float FRICTION = 2.0f;

    protected T mRefreshableView;
    private final LoadingLayout mHeader;
    private final LoadingLayout mFooter;
    private final int mTouchSlop;
    private final int mRefreshHeight;

    private OnRefreshListener mListener;
    private int mDragMode = DRAG_NONE;
    private float mInitialX;
    private float mInitialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshHeight = XmlAttrs.dp(context, 60);

        mHeader = new LoadingLayout(context, true);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setId(View.NO_ID);
        mRefreshableView.setVisibility(VISIBLE);
        mRefreshableView.setPadding(0, 0, 0, 0);
        mRefreshableView.setBackgroundDrawable(null);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

        mFooter = new LoadingLayout(context, false);
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /** Creates the scrollable inner view. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** true when the inner view shows its very first content at the top. */
    protected abstract boolean isReadyForPullDown();

    /** true when the inner view shows its very last content at the bottom. */
    protected abstract boolean isReadyForPullUp();

    /** Keeps the end of the inner view in sight while the footer grows. */
    protected abstract void scrollToEnd();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** true while the header or footer spinner is shown. */
    public boolean isRefreshing() {
        return mHeader.state == STATE_REFRESHING || mFooter.state == STATE_REFRESHING;
    }

    /** Shows the header spinner (without calling the listener), e.g. for a reload started in code. */
    public void showRefreshView() {
        mFooter.animateTo(0, STATE_IDLE);
        mHeader.animateTo(mRefreshHeight, STATE_REFRESHING);
    }

    /** Hides the header and footer spinners. */
    public void onRefreshComplete() {
        mDragMode = DRAG_NONE;
        mHeader.animateTo(0, STATE_IDLE);
        mFooter.animateTo(0, STATE_IDLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mDragMode = DRAG_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragMode == DRAG_NONE && !isRefreshing()) {
                    float dy = ev.getY() - mInitialY;
                    float dx = ev.getX() - mInitialX;
                    if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                        if (dy > 0 && isReadyForPullDown()) {
                            mDragMode = DRAG_HEADER;
                            mInitialY = ev.getY();
                        } else if (dy < 0 && isReadyForPullUp()) {
                            mDragMode = DRAG_FOOTER;
                            mInitialY = ev.getY();
                        }
                    }
                }
                break;
            default:
                break;
        }
        return mDragMode != DRAG_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // touches that reach the container itself (e.g. an empty list)
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mDragMode = DRAG_NONE;
                return !isRefreshing();
            case MotionEvent.ACTION_MOVE:
                if (mDragMode == DRAG_NONE && !isRefreshing()) {
                    float dy = ev.getY() - mInitialY;
                    if (Math.abs(dy) > mTouchSlop) {
                        if (dy > 0 && isReadyForPullDown()) {
                            mDragMode = DRAG_HEADER;
                        } else if (dy < 0 && isReadyForPullUp()) {
                            mDragMode = DRAG_FOOTER;
                        }
                        mInitialY = ev.getY();
                    }
                }
                if (mDragMode == DRAG_HEADER) {
                    int h = (int) Math.max(0, (ev.getY() - mInitialY) / FRICTION);
                    mHeader.setPulled(h, h >= mRefreshHeight ? STATE_RELEASE : STATE_PULL);
                    return true;
                } else if (mDragMode == DRAG_FOOTER) {
                    int h = (int) Math.max(0, (mInitialY - ev.getY()) / FRICTION);
                    mFooter.setPulled(h, h >= mRefreshHeight ? STATE_RELEASE : STATE_PULL);
                    scrollToEnd();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int mode = mDragMode;
                mDragMode = DRAG_NONE;
                if (mode == DRAG_HEADER) {
                    if (mHeader.state == STATE_RELEASE) {
                        mHeader.animateTo(mRefreshHeight, STATE_REFRESHING);
                        if (mListener != null) {
                            mListener.onHeaderRefresh();
                        }
                    } else {
                        mHeader.animateTo(0, STATE_IDLE);
                    }
                    return true;
                } else if (mode == DRAG_FOOTER) {
                    if (mFooter.state == STATE_RELEASE) {
                        mFooter.animateTo(mRefreshHeight, STATE_REFRESHING);
                        scrollToEnd();
                        if (mListener != null) {
                            mListener.onFooterRefresh();
                        }
                    } else {
                        mFooter.animateTo(0, STATE_IDLE);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /** Header or footer: a strip of variable height showing a spinner and a hint. */
    private final class LoadingLayout extends FrameLayout {
        final boolean header;
        final ProgressBar progress;
        final TextView hint;
        int state = STATE_IDLE;
        private ValueAnimator animator;

        LoadingLayout(Context context, boolean header) {
            super(context);
            this.header = header;
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(HORIZONTAL);
            content.setGravity(Gravity.CENTER);
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progress.setIndeterminate(true);
            progress.setVisibility(GONE);
            int pad = XmlAttrs.dp(context, 8);
            LinearLayout.LayoutParams lpProgress = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpProgress.rightMargin = pad;
            content.addView(progress, lpProgress);
            hint = new TextView(context);
            hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            hint.setTextColor(0xFF888888);
            content.addView(hint);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mRefreshHeight,
                    header ? Gravity.BOTTOM : Gravity.TOP);
            addView(content, lp);
            updateHint();
        }

        void setPulled(int height, int newState) {
            cancelAnimation();
            setState(newState);
            setHeight(height);
        }

        void animateTo(int target, int newState) {
            cancelAnimation();
            setState(newState);
            int from = getLayoutParams() == null ? 0 : getLayoutParams().height;
            if (from == target) {
                setHeight(target);
                return;
            }
            animator = ValueAnimator.ofInt(from, target);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setHeight((Integer) animation.getAnimatedValue());
                    if (!header) {
                        scrollToEnd();
                    }
                }
            });
            animator.start();
        }

        private void cancelAnimation() {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
        }

        private void setHeight(int h) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null && lp.height != h) {
                lp.height = h;
                setLayoutParams(lp);
            }
        }

        private void setState(int newState) {
            if (state != newState) {
                state = newState;
                updateHint();
            }
        }

        private void updateHint() {
            progress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
            if (header) {
                hint.setText(state == STATE_REFRESHING ? "正在刷新..."
                        : state == STATE_RELEASE ? "松开立即刷新" : "下拉刷新");
            } else {
                hint.setText(state == STATE_REFRESHING ? "正在加载..."
                        : state == STATE_RELEASE ? "松开加载更多" : "上拉加载更多");
            }
        }
    }
}
