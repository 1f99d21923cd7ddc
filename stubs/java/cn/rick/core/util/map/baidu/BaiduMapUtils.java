package cn.rick.core.util.map.baidu;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the cn.rick app framework's BaiduMapUtils (the original is not available): helpers
 * for a Baidu MapView — hide its zoom buttons, and read the corners of the area it shows.
 */
public class BaiduMapUtils {

    private BaiduMapUtils() {
    }

    /** Hides the map's built-in zoom buttons. */
    public static void removeZoomControls(MapView mapView) {
        hideZoomControls(mapView);
    }

    private static void hideZoomControls(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ZoomControls) {
                child.setVisibility(View.GONE);
            } else if (child instanceof ViewGroup) {
                hideZoomControls((ViewGroup) child);
            }
        }
    }

    /** The map position at the view's top-left corner, or null while the view has no size. */
    public static LatLng getTopLeftGeoPoint(MapView mapView) {
        if (mapView == null || mapView.getWidth() <= 0 || mapView.getHeight() <= 0) {
            return null;
        }
        return mapView.getMap().getProjection().fromScreenLocation(new Point(0, 0));
    }

    /** The map position at the view's bottom-right corner, or null while the view has no size. */
    public static LatLng getBottomRightGeoPoint(MapView mapView) {
        if (mapView == null || mapView.getWidth() <= 0 || mapView.getHeight() <= 0) {
            return null;
        }
        return mapView.getMap().getProjection()
                .fromScreenLocation(new Point(mapView.getWidth(), mapView.getHeight()));
    }
}
