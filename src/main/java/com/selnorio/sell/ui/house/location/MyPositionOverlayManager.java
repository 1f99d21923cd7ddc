/*
 * Overlay for a single marker showing the device position, placed with the ic_location_marker
 * icon; clicks on it are not handled here.
 */
package com.selnorio.sell.ui.house.location;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.selnorio.sell.R;

import java.util.ArrayList;
import java.util.List;

public class MyPositionOverlayManager extends OverlayManager {
	/**
	 * Holds at most one entry, because setLocation clears the list before adding; this list is
	 * what the base class gets from getOverlayOptions.
	 */
	private List<OverlayOptions> mOverlayOptions = new ArrayList<OverlayOptions>();

	public MyPositionOverlayManager(Context context, BaiduMap baiduMap) {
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

	public void setLocation(double latitude, double longitude) {
		setLocation(new LatLng(latitude, longitude));
	}
	
	/**
	 * Only the pending options are replaced here; the map changes after addToMap, which
	 * MapSearchActivity calls right after this.
	 */
	public void setLocation(LatLng location) {
		mOverlayOptions.clear();
		BitmapDescriptor icon = BitmapDescriptorFactory
				.fromResource(R.drawable.ic_location_marker);
		OverlayOptions oo = new MarkerOptions().position(location).icon(icon);
		mOverlayOptions.add(oo);
	}
}
