package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's OverlayOptions (the SDK is not available): the description of
 * an overlay, turned into an Overlay by BaiduMap.addOverlay.
 */
public abstract class OverlayOptions {

    abstract Overlay createOverlay(BaiduMap map);
}
