package cn.rick.core.view.text;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the cn.rick app framework's ExpandableTextView (the original is not available): a
 * TextView that shows at most a few lines while collapsed and all its text while expanded, can
 * animate between the two (show/hide), and tells a TextLineListener after each layout whether its
 * text has more lines than the collapsed view shows.
 * <p>
 * setMaxLines(n) sets the number of collapsed lines (n &lt;= 0 keeps the current number; the
 * default is android:maxLines from XML, else 3).
 */
public class ExpandableTextView extends TextView {

    /** Told whether the text overflows the collapsed lines, and whether the view is expanded. */
    public interface TextLineListener {
        void hasMore(boolean hasMore, boolean isExtended);
    }

    private static final int DEFAULT_COLLAPSED_LINES = 3;

    // No field initialisers below: TextView's constructor calls setMaxLines before they would run.
    private int mCollapsedLines;
    private boolean mShowMax;
    private boolean mInternalChange;
    private TextLineListener mListener;
    private boolean mReportPending;
    private int mLastReportedWidth;
    private ValueAnimator mAnimator;
    private boolean mHeightSaved;
    private int mSavedHeight;

    public ExpandableTextView(Context context) {
        super(context);
        applyLines();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyLines();
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyLines();
    }

    private int collapsedLines() {
        return mCollapsedLines > 0 && mCollapsedLines < Integer.MAX_VALUE ? mCollapsedLines : DEFAULT_COLLAPSED_LINES;
    }

    /** Sets the number of lines shown while collapsed (values &lt;= 0 keep the current one). */
    @Override
    public void setMaxLines(int maxlines) {
        if (mInternalChange) {
            super.setMaxLines(maxlines);
            return;
        }
        if (maxlines > 0 && maxlines < Integer.MAX_VALUE) {
            mCollapsedLines = maxlines;
        }
        applyLines();
    }

    /** Expands (true) or collapses (false) at once. */
    public void setShowMax(boolean showMax) {
        cancelAnimation();
        mShowMax = showMax;
        applyLines();
        restoreHeight();
    }

    public void setTextLineListener(TextLineListener listener) {
        mListener = listener;
        scheduleReport();
    }

    /** Expands with a height animation of the given duration (ms). */
    public void show(int duration) {
        animateTo(true, duration);
    }

    /** Collapses with a height animation of the given duration (ms). */
    public void hide(int duration) {
        animateTo(false, duration);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        scheduleReport();
    }

    private void applyLines() {
        mInternalChange = true;
        try {
            super.setMaxLines(mShowMax ? Integer.MAX_VALUE : collapsedLines());
        } finally {
            mInternalChange = false;
        }
    }

    private void scheduleReport() {
        mReportPending = true;
        requestLayout();
        if (getWidth() > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    reportIfNeeded(true);
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        reportIfNeeded(false);
    }

    private void reportIfNeeded(boolean force) {
        int width = getWidth();
        if (mListener == null || width <= 0) {
            return;
        }
        if (!force && !mReportPending && width == mLastReportedWidth) {
            return;
        }
        mReportPending = false;
        mLastReportedWidth = width;
        mListener.hasMore(fullLineCount() > collapsedLines(), mShowMax);
    }

    /** Number of lines of the whole text at the view's current width. */
    private int fullLineCount() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        CharSequence text = getText();
        if (width <= 0 || text == null || text.length() == 0) {
            return 0;
        }
        StaticLayout layout = new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        // lower bound from the text widths (each paragraph needs at least width/line lines), in
        // case the layout engine does not break lines
        int estimate = 0;
        for (String paragraph : text.toString().split("\n", -1)) {
            estimate += Math.max(1, (int) Math.ceil(getPaint().measureText(paragraph) / width));
        }
        return Math.max(layout.getLineCount(), estimate);
    }

    private int measuredHeightFor(boolean showMax) {
        boolean old = mShowMax;
        mShowMax = showMax;
        applyLines();
        int width = getWidth();
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int h = getMeasuredHeight();
        mShowMax = old;
        applyLines();
        return h;
    }

    private void animateTo(final boolean showMax, int duration) {
        cancelAnimation();
        final ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null || getWidth() <= 0 || duration <= 0) {
            setShowMax(showMax);
            scheduleReport();
            return;
        }
        if (!mHeightSaved) {
            mSavedHeight = lp.height;
            mHeightSaved = true;
        }
        int from = getHeight();
        int to = measuredHeightFor(showMax);
        // keep all lines while the height changes; the collapsed line limit is applied at the end
        mShowMax = true;
        applyLines();
        mAnimator = ValueAnimator.ofInt(from, to);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.height = (Integer) animation.getAnimatedValue();
                setLayoutParams(lp);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    mShowMax = showMax;
                    applyLines();
                    restoreHeight();
                }
            }
        });
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            ValueAnimator a = mAnimator;
            mAnimator = null;
            a.cancel();
        }
    }

    /** Gives the view back the height it had in its layout before an animation. */
    private void restoreHeight() {
        if (!mHeightSaved) {
            return;
        }
        mHeightSaved = false;
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.height = mSavedHeight;
            setLayoutParams(lp);
        }
    }
}
