package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's PoiInfo (the SDK is not available): a named place with its
 * address and location.
 */
public class PoiInfo {

    /**
     * The SDK's PoiInfo also has uid, city and phone fields.
     */
    public String name;
    public String address;
    public LatLng location;
}
