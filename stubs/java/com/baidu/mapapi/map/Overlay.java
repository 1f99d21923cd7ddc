package com.baidu.mapapi.map;

import android.os.Bundle;

/**
 * Stand-in for the Baidu map SDK's Overlay (the SDK is not available): something drawn on a map,
 * with a z-index (higher lies above) and an extra-info Bundle.
 */
public abstract class Overlay {

    /**
     * The SDK's Overlay also has visibility (setVisible, isVisible), which this stub lacks.
     */
    final BaiduMap map;
    private int zIndex;
    private Bundle extraInfo;

    Overlay(BaiduMap map, int zIndex, Bundle extraInfo) {
        this.map = map;
        this.zIndex = zIndex;
        this.extraInfo = extraInfo;
    }

    public int getZIndex() {
        return zIndex;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
        map.overlaysChanged();
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    /** Takes the overlay off the map. */
    public void remove() {
        map.removeOverlay(this);
    }
}
