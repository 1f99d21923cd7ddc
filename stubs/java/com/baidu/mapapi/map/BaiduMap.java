package com.baidu.mapapi.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu map SDK's BaiduMap (the SDK is not available): the state of one MapView —
 * its status (centre and zoom), its overlays and its listeners. Status changes, whether animated
 * from code or dragged / zoomed by the user, are reported as start, change(s) and finish on the UI
 * thread; a tap on a marker goes to the marker-click listeners (several may be set, as in SDK 3.4
 * and later) until one returns true.
 */
public class BaiduMap {

    /** Told when a marker is tapped; return true when handled. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Told when the map status (centre, zoom) starts to change, changes, and has changed. */
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 21f;

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
    private final List<OnMarkerClickListener> markerClickListeners = new CopyOnWriteArrayList<OnMarkerClickListener>();
    private volatile MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private OnMapStatusChangeListener statusListener;
    private ValueAnimator animator;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    /** Adds a marker-click listener (null is ignored). */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        if (listener != null && !markerClickListeners.contains(listener)) {
            markerClickListeners.add(listener);
        }
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    /** Moves the map to the new status with a short animation (reported to the status listener). */
    public void animateMapStatus(final MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                startAnimation(update.applyTo(status));
            }
        });
    }

    private void startAnimation(final MapStatus to) {
        if (animator != null) {
            ValueAnimator old = animator;
            animator = null;
            old.cancel();
        }
        final MapStatus from = status;
        notifyStart();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                LatLng t = new LatLng(from.target.latitude + (to.target.latitude - from.target.latitude) * f,
                        from.target.longitude + (to.target.longitude - from.target.longitude) * f);
                setStatus(new MapStatus(t, from.zoom + (to.zoom - from.zoom) * f));
                notifyChange();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                animator = null;
                setStatus(to);
                notifyFinish();
            }
        });
        animator.start();
    }

    /** Puts the overlay described by options on the map. */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay(this);
        overlays.add(overlay);
        overlaysChanged();
        return overlay;
    }

    /** Removes every overlay. */
    public void clear() {
        overlays.clear();
        overlaysChanged();
    }

    /** Position/pixel conversion for the current status and view size. */
    public Projection getProjection() {
        return new Projection(status, mapView.getWidth(), mapView.getHeight(),
                mapView.getResources().getDisplayMetrics().density);
    }

    void removeOverlay(Overlay overlay) {
        if (overlays.remove(overlay)) {
            overlaysChanged();
        }
    }

    void overlaysChanged() {
        mapView.postInvalidate();
    }

    /** The overlays from bottom to top. */
    List<Overlay> overlaysByZIndex() {
        List<Overlay> list = new ArrayList<Overlay>(overlays);
        Collections.sort(list, new Comparator<Overlay>() {
            @Override
            public int compare(Overlay a, Overlay b) {
                return a.getZIndex() < b.getZIndex() ? -1 : (a.getZIndex() == b.getZIndex() ? 0 : 1);
            }
        });
        return list;
    }

    boolean dispatchMarkerClick(Marker marker) {
        for (OnMarkerClickListener l : markerClickListeners) {
            if (l.onMarkerClick(marker)) {
                return true;
            }
        }
        return false;
    }

    void setStatus(MapStatus newStatus) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newStatus.zoom));
        double lat = Math.max(-85, Math.min(85, newStatus.target.latitude));
        double lng = newStatus.target.longitude;
        while (lng > 180) {
            lng -= 360;
        }
        while (lng < -180) {
            lng += 360;
        }
        status = new MapStatus(new LatLng(lat, lng), zoom);
        mapView.postInvalidate();
    }

    void cancelAnimation() {
        if (animator != null) {
            ValueAnimator old = animator;
            animator = null;
            old.cancel();
        }
    }

    void notifyStart() {
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(status);
        }
    }

    void notifyChange() {
        if (statusListener != null) {
            statusListener.onMapStatusChange(status);
        }
    }

    void notifyFinish() {
        if (statusListener != null) {
            statusListener.onMapStatusChangeFinish(status);
        }
    }

    void release() {
        cancelAnimation();
        overlays.clear();
        markerClickListeners.clear();
        statusListener = null;
    }
}
