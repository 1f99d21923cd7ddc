package com.selnorio.sell.ui.house.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.selnorio.sell.R;
import com.selnorio.sell.model.House;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The project markers of the map search: one marker per house (its name on the block background
 * of MarkerImageFactory), with the House under "model" in the marker's extra info. A marker the
 * user has opened is drawn as READ, also after the markers are rebuilt for a new map area.
 */
public class HouseOverlayManager extends OverlayManager {

	private final MarkerImageFactory mImageFactory;
	private final List<OverlayOptions> mOverlayOptions = new ArrayList<OverlayOptions>();
	/** pids of houses whose marker was opened */
	private final Set<String> mReadPids = new HashSet<String>();
	/** only grows, so a newly built or brought-forward marker lies above all earlier ones */
	private int mMaxZIndex = 0;

	public HouseOverlayManager(Context context, BaiduMap baiduMap) {
		super(baiduMap);
		mImageFactory = new MarkerImageFactory(context);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// handled by the map's own marker listener of the activity
		return false;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		return mOverlayOptions;
	}

	/**
	 * Builds the marker options for the houses that have a location (lat/lng -1 = none); addToMap
	 * puts them on the map.
	 */
	public void setData(List<House> houses) {
		mOverlayOptions.clear();
		if (houses == null) {
			return;
		}
		for (House house : houses) {
			if (house == null || house.getLat() == -1 || house.getLng() == -1) {
				continue;
			}
			MarkerState state = house.getPid() != null && mReadPids.contains(house.getPid())
					? MarkerState.READ : MarkerState.NORMAL;
			Bundle extraInfo = new Bundle();
			extraInfo.putSerializable("model", house);
			OverlayOptions oo = new MarkerOptions()
					.position(new LatLng(house.getLat(), house.getLng()))
					.icon(makeIcon(state, house)).zIndex(mMaxZIndex++).extraInfo(extraInfo);
			mOverlayOptions.add(oo);
		}
	}

	/**
	 * Redraws the marker of a house in the given state.
	 */
	public void setMarkerState(Marker marker, MarkerState state) {
		if (marker == null || marker.getExtraInfo() == null) {
			return;
		}
		Serializable model = marker.getExtraInfo().getSerializable("model");
		if (!(model instanceof House)) {
			return;
		}
		House house = (House) model;
		if (state != MarkerState.NORMAL && house.getPid() != null) {
			mReadPids.add(house.getPid());
		}
		marker.setIcon(makeIcon(state, house));
	}

	public void bringToFront(Marker marker) {
		if (marker != null) {
			marker.setZIndex(mMaxZIndex++);
		}
	}

	private BitmapDescriptor makeIcon(MarkerState state, House house) {
		Bitmap bitmap = house.getName() == null ? null : mImageFactory.makeHouseDrawableNormal(state, house);
		if (bitmap == null) {
			return BitmapDescriptorFactory.fromResource(R.drawable.ic_house_marker);
		}
		return BitmapDescriptorFactory.fromBitmap(bitmap);
	}
}
