package cn.rick.core.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import cn.rick.core.adapter.BaseAlbumAdapter;

/**
 * Stand-in for the cn.rick app framework's AlbumView (the original is not available): a swipeable
 * photo album — a ViewPager over a BaseAlbumAdapter on a black background. A single tap toggles
 * full-screen mode and a page change is reported, both to the AlumViewListener.
 */
public class AlbumView extends FrameLayout {

    /** Told about full-screen toggles and page changes. */
    public interface AlumViewListener {
        void onFullScreen(boolean isFullScreen, int position);

        void onChange(int position);
    }

    private final ViewPager mPager;
    private final GestureDetector mTapDetector;
    private AlumViewListener mListener;
    private boolean mFullScreen;

    public AlbumView(Context context) {
        this(context, null);
    }

    public AlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(Color.BLACK);
        }
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mListener != null) {
                    mListener.onChange(position);
                }
            }
        });
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                setFullScreen(!mFullScreen);
                return true;
            }
        });
    }

    public void setAdapter(BaseAlbumAdapter adapter) {
        mPager.setAdapter(adapter);
    }

    /** Shows the page of the given index. */
    public void setCurrentPosition(int position) {
        mPager.setCurrentItem(position, false);
    }

    /** Enters or leaves full-screen mode and tells the listener. */
    public void setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
        if (mListener != null) {
            mListener.onFullScreen(fullScreen, mPager.getCurrentItem());
        }
    }

    public void setAlbumViewListener(AlumViewListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mTapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
