package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK's MapView (the SDK is not available): a plain map surface placed
 * from XML. It draws no map tiles — only a grid that moves with the map — and the markers of its
 * BaiduMap at their projected positions. The user can drag the map, zoom with the zoom buttons
 * (bottom right) and tap markers; the app moves it with BaiduMap.animateMapStatus. Every such
 * change reaches the BaiduMap's status listener, so the visible area (BaiduMap.getProjection) and
 * marker taps reach the app as with the real map.
 */
public class MapView extends FrameLayout {

    private final BaiduMap mMap;
    private final ZoomControls mZoomControls;
    private final Paint mGridPaint = new Paint();
    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private boolean mDragging;
    private boolean mPaused;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        if (getBackground() == null) {
            setBackgroundColor(0xFFF2EFE9);
        }
        mMap = new BaiduMap(this);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGridPaint.setColor(0xFFDDD8CE);
        mGridPaint.setStrokeWidth(1);
        mDotPaint.setColor(0xFF3385FF);

        mZoomControls = new ZoomControls(context);
        mZoomControls.setOnZoomInClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomBy(1);
            }
        });
        mZoomControls.setOnZoomOutClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomBy(-1);
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT);
        int margin = (int) (10 * context.getResources().getDisplayMetrics().density);
        lp.setMargins(margin, margin, margin, margin);
        addView(mZoomControls, lp);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /** Called from the activity's onResume. */
    public void onResume() {
        mPaused = false;
        invalidate();
    }

    /** Called from the activity's onPause. */
    public void onPause() {
        mPaused = true;
        mMap.cancelAnimation();
    }

    /** Called from the activity's onDestroy: drops overlays and listeners. */
    public void onDestroy() {
        mMap.release();
    }

    private void zoomBy(float delta) {
        MapStatus s = mMap.getMapStatus();
        mMap.animateMapStatus(new MapStatusUpdate(s.target, s.zoom + delta));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        MapStatus s = mMap.getMapStatus();
        float density = getResources().getDisplayMetrics().density;
        double world = Projection.worldSize(s.zoom, density);
        double cx = Projection.lngToX(s.target.longitude, world);
        double cy = Projection.latToY(s.target.latitude, world);
        float step = 128 * density;
        float startX = (float) (((-(cx - w / 2.0)) % step + step) % step);
        float startY = (float) (((-(cy - h / 2.0)) % step + step) % step);
        for (float x = startX; x < w; x += step) {
            canvas.drawLine(x, 0, x, h, mGridPaint);
        }
        for (float y = startY; y < h; y += step) {
            canvas.drawLine(0, y, w, y, mGridPaint);
        }

        Projection projection = mMap.getProjection();
        List<Overlay> overlays = mMap.overlaysByZIndex();
        for (Overlay overlay : overlays) {
            if (!(overlay instanceof Marker)) {
                continue;
            }
            Marker marker = (Marker) overlay;
            Point p = projection.toScreenLocation(marker.getPosition());
            Rect r = markerBounds(marker, p);
            if (r.right < 0 || r.left > w || r.bottom < 0 || r.top > h) {
                continue;
            }
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap(getContext());
            if (icon != null && !icon.isRecycled()) {
                canvas.drawBitmap(icon, r.left, r.top, mMarkerPaint);
            } else {
                canvas.drawCircle(p.x, p.y - 8 * density, 8 * density, mDotPaint);
            }
        }
    }

    private Rect markerBounds(Marker marker, Point p) {
        Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap(getContext());
        float density = getResources().getDisplayMetrics().density;
        int iw = icon != null ? icon.getWidth() : (int) (16 * density);
        int ih = icon != null ? icon.getHeight() : (int) (16 * density);
        return new Rect(p.x - iw / 2, p.y - ih, p.x - iw / 2 + iw, p.y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = mLastY = ev.getY();
                mDragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mTouchSlop;
            default:
                return false;
        }
    }

    /**
     * Handles only one-finger drags and marker taps; the pinch, double-tap and rotation gestures
     * of the Baidu SDK's map do nothing in this stub.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mPaused) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = mLastY = ev.getY();
                mDragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                    mMap.cancelAnimation();
                    mMap.notifyStart();
                }
                if (mDragging) {
                    panBy(mLastX - ev.getX(), mLastY - ev.getY());
                    mMap.notifyChange();
                }
                mLastX = ev.getX();
                mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mDragging = false;
                    mMap.notifyFinish();
                } else {
                    Marker hit = findMarker(ev.getX(), ev.getY());
                    if (hit != null) {
                        mMap.dispatchMarkerClick(hit);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    mMap.notifyFinish();
                }
                return true;
            default:
                return true;
        }
    }

    /** Moves the centre by the given number of pixels. */
    private void panBy(float dx, float dy) {
        MapStatus s = mMap.getMapStatus();
        double world = Projection.worldSize(s.zoom, getResources().getDisplayMetrics().density);
        double x = Projection.lngToX(s.target.longitude, world) + dx;
        double y = Projection.latToY(s.target.latitude, world) + dy;
        mMap.setStatus(new MapStatus(new LatLng(Projection.yToLat(y, world), Projection.xToLng(x, world)), s.zoom));
    }

    /** The topmost marker under the pixel, or null. */
    private Marker findMarker(float x, float y) {
        Projection projection = mMap.getProjection();
        List<Overlay> overlays = mMap.overlaysByZIndex();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (overlay instanceof Marker) {
                Marker marker = (Marker) overlay;
                Rect r = markerBounds(marker, projection.toScreenLocation(marker.getPosition()));
                if (r.contains((int) x, (int) y)) {
                    return marker;
                }
            }
        }
        return null;
    }
}
