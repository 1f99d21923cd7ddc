/*
 * Only position and icon are kept here; the SDK's Marker also has a title, an anchor, rotation and
 * dragging.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's Marker (the SDK is not available): a picture pinned at a map
 * position by the middle of its bottom edge; tapping it reaches BaiduMap's OnMarkerClickListeners.
 */
public final class Marker extends Overlay {

    private LatLng position;
    private BitmapDescriptor icon;

    Marker(BaiduMap map, LatLng position, BitmapDescriptor icon, int zIndex, Bundle extraInfo) {
        super(map, zIndex, extraInfo);
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.overlaysChanged();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        map.overlaysChanged();
    }
}
