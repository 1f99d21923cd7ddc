package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's Projection (the SDK is not available): converts between map
 * positions and pixels of the MapView for the map status at the time it was made (Web Mercator;
 * the world is 256 dp wide at zoom 0 and doubles with each zoom level).
 */
public final class Projection {

    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    /**
     * Only zoom and target are read here; unlike the SDK, the map's rotation and overlook do not
     * change the conversion.
     */
    Projection(MapStatus status, int width, int height, float density) {
        this.width = width;
        this.height = height;
        this.worldSize = worldSize(status.zoom, density);
        this.centerX = lngToX(status.target.longitude, worldSize);
        this.centerY = latToY(status.target.latitude, worldSize);
    }

    static double worldSize(float zoom, float density) {
        return 256.0 * Math.max(0.5f, density) * Math.pow(2, zoom);
    }

    static double lngToX(double lng, double world) {
        return (lng + 180.0) / 360.0 * world;
    }

    static double latToY(double lat, double world) {
        double clamped = Math.max(-85.05112878, Math.min(85.05112878, lat));
        double rad = Math.toRadians(clamped);
        return (1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * world;
    }

    static double xToLng(double x, double world) {
        return x / world * 360.0 - 180.0;
    }

    static double yToLat(double y, double world) {
        double n = Math.PI * (1 - 2 * y / world);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    /** The map position under the given pixel of the view. */
    public LatLng fromScreenLocation(Point point) {
        double x = centerX + point.x - width / 2.0;
        double y = centerY + point.y - height / 2.0;
        return new LatLng(yToLat(y, worldSize), xToLng(x, worldSize));
    }

    /** The pixel of the view at which the given map position lies. */
    public Point toScreenLocation(LatLng latLng) {
        double x = lngToX(latLng.longitude, worldSize) - centerX + width / 2.0;
        double y = latToY(latLng.latitude, worldSize) - centerY + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }
}
