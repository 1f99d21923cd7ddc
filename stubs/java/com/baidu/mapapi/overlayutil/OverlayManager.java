package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the OverlayManager helper of the Baidu map SDK samples (not available): a group of
 * overlays described by the subclass's getOverlayOptions(), put on the map together with addToMap()
 * and taken off with removeFromMap(). (As in the samples, its onMarkerClick is called only if it is
 * itself registered with BaiduMap.setOnMarkerClickListener.)
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {

    protected BaiduMap mBaiduMap;
    private final List<Overlay> mOverlayList = new ArrayList<Overlay>();

    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    /** The overlays of this group. */
    public abstract List<OverlayOptions> getOverlayOptions();

    /** Replaces the group's overlays on the map by those of getOverlayOptions(). */
    public final void addToMap() {
        if (mBaiduMap == null) {
            return;
        }
        removeFromMap();
        List<OverlayOptions> options = getOverlayOptions();
        if (options != null) {
            for (OverlayOptions option : options) {
                if (option != null) {
                    mOverlayList.add(mBaiduMap.addOverlay(option));
                }
            }
        }
    }

    /** Takes the group's overlays off the map. */
    public final void removeFromMap() {
        for (Overlay overlay : mOverlayList) {
            overlay.remove();
        }
        mOverlayList.clear();
    }
}
