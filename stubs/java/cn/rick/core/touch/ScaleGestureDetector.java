package cn.rick.core.touch;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Stand-in for the cn.rick app framework's ScaleGestureDetector (the original is not available):
 * a two-finger pinch detector (built on android.view.ScaleGestureDetector) whose onScale callback
 * also receives the focus point between the fingers.
 */
public class ScaleGestureDetector {

    /** Pinch callbacks; override the ones needed. */
    public static class SimpleOnScaleGestureListener {

        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        /**
         * @param mx x of the focus point between the fingers
         * @param my y of the focus point
         * @return true when the scale factor has been used (the next factor is then relative to now)
         */
        public boolean onScale(ScaleGestureDetector detector, float mx, float my) {
            return false;
        }

        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    private final android.view.ScaleGestureDetector mDetector;

    public ScaleGestureDetector(Context context, final SimpleOnScaleGestureListener listener) {
        mDetector = new android.view.ScaleGestureDetector(context,
                new android.view.ScaleGestureDetector.OnScaleGestureListener() {
                    @Override
                    public boolean onScaleBegin(android.view.ScaleGestureDetector d) {
                        return listener.onScaleBegin(ScaleGestureDetector.this);
                    }

                    @Override
                    public boolean onScale(android.view.ScaleGestureDetector d) {
                        return listener.onScale(ScaleGestureDetector.this, d.getFocusX(), d.getFocusY());
                    }

                    @Override
                    public void onScaleEnd(android.view.ScaleGestureDetector d) {
                        listener.onScaleEnd(ScaleGestureDetector.this);
                    }
                });
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

    /** Finger distance now / finger distance at the last accepted onScale. */
    public float getScaleFactor() {
        return mDetector.getScaleFactor();
    }

    public boolean isInProgress() {
        return mDetector.isInProgress();
    }
}
