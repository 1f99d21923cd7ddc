/*
 * Overlay for points of interest: each POI becomes a marker carrying its name and address in an
 * extra-info bundle tagged "poi". Each marker gets a higher z-index than the one before, so later
 * markers and raised ones draw on top.
 */
package com.selnorio.sell.ui.house.location;

import android.content.Context;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlayManager extends OverlayManager {
	private List<OverlayOptions> mOverlayOptions = new ArrayList<OverlayOptions>();
	/**
	 * It never resets, so z-indexes keep rising across setData and bringToFront calls.
	 */
	private int mMaxZIndex = 0;
	private int mMarkerDrawable;

	public PoiOverlayManager(Context context, BaiduMap baiduMap) {
		super(baiduMap);
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		return false;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		
		return mOverlayOptions;
	}	
	
	/**
	 * data must not be null, and setMarkerDrawable must be called first, because the icon resource
	 * is read for each marker here; for three POIs with a counter at 0 they get z-indexes 0, 1 and
	 * 2, and the counter ends at 3.
	 */
	public void setData(List<PoiInfo> data) {
		mOverlayOptions.clear();
		for (PoiInfo poi : data) {
			Bundle extraInfo = new Bundle();
			extraInfo.putString("type", "poi");
			extraInfo.putString("name", poi.name);
			extraInfo.putString("address", poi.address);
			BitmapDescriptor icon = BitmapDescriptorFactory
					.fromResource(mMarkerDrawable);
			OverlayOptions oo = new MarkerOptions().position(poi.location)
					.icon(icon).zIndex(mMaxZIndex++).extraInfo(extraInfo);
			mOverlayOptions.add(oo);
		}
	}
	
	/**
	 * It takes the next counter value, so the raised marker is above every marker created or
	 * raised before it.
	 */
	public void bringToFront(Marker marker) {
		marker.setZIndex(mMaxZIndex++);
	}

	public void setMarkerDrawable(int markerDrawable) {
		mMarkerDrawable = markerDrawable;
	}
}
