package cn.rick.core.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the cn.rick app framework's ImageViewTouch (the original is not available): an
 * ImageView that shows a bitmap fitted to the view (the base zoom) and lets the caller zoom it
 * (relative to the fitted size, between mMinZoom and mMaxZoom) and pan it; center() keeps the
 * picture centred or its edges at the view's edges.
 */
public class ImageViewTouch extends ImageView {

    /** The displayed bitmap. */
    public static class RotateBitmap {
        private Bitmap mBitmap;

        public RotateBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        void setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
        }
    }

    public final RotateBitmap mBitmapDisplayed = new RotateBitmap(null);
    /** Scale that fits the bitmap into the view. */
    public float mBaseZoom = 1f;
    /** Least zoom, relative to the fitted size. */
    public float mMinZoom = 1f;
    /** Largest zoom, relative to the fitted size. */
    public float mMaxZoom = 3f;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private int mThisWidth = -1;
    private int mThisHeight = -1;

    public ImageViewTouch(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /** Shows bitmap fitted to the view; resetSupp drops the current zoom and pan. */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        mBitmapDisplayed.setBitmap(bitmap);
        super.setImageBitmap(bitmap);
        if (getWidth() > 0) {
            computeBaseMatrix();
        } else {
            mBaseMatrix.reset();
        }
        if (resetSupp) {
            mSuppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = right - left;
        int h = bottom - top;
        if (w != mThisWidth || h != mThisHeight) {
            mThisWidth = w;
            mThisHeight = h;
            if (mBitmapDisplayed.getBitmap() != null) {
                computeBaseMatrix();
                setImageMatrix(getImageViewMatrix());
            }
        }
    }

    private void computeBaseMatrix() {
        mBaseMatrix.reset();
        Bitmap bitmap = mBitmapDisplayed.getBitmap();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (bitmap == null || viewWidth <= 0 || viewHeight <= 0) {
            mBaseZoom = 1f;
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float scale = Math.min(viewWidth / w, viewHeight / h);
        mBaseZoom = scale;
        mBaseMatrix.postScale(scale, scale);
        mBaseMatrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
    }

    /** The matrix from bitmap to view coordinates (fit, then zoom and pan). */
    public Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return new Matrix(mDisplayMatrix);
    }

    /** The zoom relative to the fitted size. */
    public float getScale() {
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    /** Zooms around the view centre, then centres. */
    public void zoomTo(float scale) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
    }

    private void zoomTo(float scale, float centerX, float centerY) {
        scale = clamp(scale);
        float delta = scale / getScale();
        mSuppMatrix.postScale(delta, delta, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        center(true, true);
    }

    /** Zooms keeping the point (x, y) of the view in place, then centres. */
    public void zoomToPoint(float scale, float x, float y) {
        zoomTo(scale, x, y);
    }

    /** Zooms keeping the point (x, y) of the view in place, without centring. */
    public void zoomToNoCenter(float scale, float x, float y) {
        float delta = scale / getScale();
        mSuppMatrix.postScale(delta, delta, x, y);
        setImageMatrix(getImageViewMatrix());
    }

    /** As zoomToNoCenter, with the scale first limited to mMinZoom..mMaxZoom. */
    public void zoomToNoCenterValue(float scale, float x, float y) {
        zoomToNoCenter(clamp(scale), x, y);
    }

    public void panBy(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Centres the picture along an axis where it is smaller than the view, and removes gaps at the
     * view's edges where it is larger.
     */
    public void center(boolean horizontal, boolean vertical) {
        Bitmap bitmap = mBitmapDisplayed.getBitmap();
        if (bitmap == null) {
            return;
        }
        Matrix m = getImageViewMatrix();
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        m.mapRect(rect);
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0;
        float deltaY = 0;
        if (vertical) {
            int viewHeight = getHeight();
            if (height < viewHeight) {
                deltaY = (viewHeight - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        }
        if (horizontal) {
            int viewWidth = getWidth();
            if (width < viewWidth) {
                deltaX = (viewWidth - width) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        if (deltaX != 0 || deltaY != 0) {
            mSuppMatrix.postTranslate(deltaX, deltaY);
            setImageMatrix(getImageViewMatrix());
        }
    }

    private float clamp(float scale) {
        return Math.max(mMinZoom, Math.min(mMaxZoom, scale));
    }
}
