package com.selnorio.sell.ui.house;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.rick.core.activity.BaseBaiduMapActivity;
import cn.rick.core.view.HeadNavigateView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.House;
import com.selnorio.sell.ui.house.location.MyPositionOverlayManager;
import com.selnorio.sell.ui.house.location.PoiOverlayManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a project is: the map centred on the house ("house" extra) with its marker, the user's
 * last known position, the name and address, and a button that starts navigation in an installed
 * map app (Baidu Map / AMap) from the user's position to the house.
 */
public class AddressMapActivity extends BaseBaiduMapActivity implements View.OnClickListener {

	public static final String INTENT_HOUSE = "house";
	private static final float HOUSE_ZOOM = 16;

	private House mHouse;
	private MapView mMapView;
	private HeadNavigateView head_view;
	private PoiOverlayManager mHouseOverlay;
	private MyPositionOverlayManager mMyPositionOverlay;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_address_map);
		mHouse = (House) getIntent().getSerializableExtra(INTENT_HOUSE);
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(this);
		head_view.getBtn_right().setVisibility(View.GONE);
		head_view.setTvTitleText(R.string.title_house_address);
		mMapView = (MapView) findViewById(R.id.mapview);
		mHouseOverlay = new PoiOverlayManager(this, mMapView.getMap());
		mHouseOverlay.setMarkerDrawable(R.drawable.ic_house_marker);
		mMyPositionOverlay = new MyPositionOverlayManager(this, mMapView.getMap());
		findViewById(R.id.bt_navigation).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		if (mHouse == null || mHouse.getLat() == -1 || mHouse.getLng() == -1) {
			showToast(R.string.text_house_no_location);
			finish();
			return;
		}
		((TextView) findViewById(R.id.tv_house_name)).setText(mHouse.getName());
		((TextView) findViewById(R.id.tv_house_address)).setText(mHouse.getAddress());

		LatLng houseLocation = new LatLng(mHouse.getLat(), mHouse.getLng());
		PoiInfo poi = new PoiInfo();
		poi.name = mHouse.getName();
		poi.address = mHouse.getAddress();
		poi.location = houseLocation;
		List<PoiInfo> pois = new ArrayList<PoiInfo>();
		pois.add(poi);
		mHouseOverlay.setData(pois);
		mHouseOverlay.addToMap();

		Location myLocation = ((FyApplication) getApplication()).getLocation();
		if (myLocation != null) {
			mMyPositionOverlay.setLocation(myLocation.getLatitude(), myLocation.getLongitude());
			mMyPositionOverlay.addToMap();
		}
		mMapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(houseLocation, HOUSE_ZOOM));
	}

	@Override
	public MapView getMapView() {
		return mMapView;
	}

	@Override
	public void onClick(View v) {
		if (v == head_view.getBtn_left()) {
			finish();
		} else if (v.getId() == R.id.bt_navigation) {
			startNavigation();
		}
	}

	private void startNavigation() {
		FyApplication app = (FyApplication) getApplication();
		Location myLocation = app.getLocation();
		if (myLocation == null) {
			showToast(R.string.text_location_error);
			return;
		}
		final List<NavigationAppLauncher.App> apps = NavigationAppLauncher.findNavigationApps(this,
				myLocation.getLatitude(), myLocation.getLongitude(), mHouse.getLat(), mHouse.getLng(),
				app.getCityName(), mHouse.getName());
		if (apps.isEmpty()) {
			showToast(R.string.text_no_navigation_app);
		} else if (apps.size() == 1) {
			startActivity(apps.get(0).getIntent());
		} else {
			String[] names = new String[apps.size()];
			for (int i = 0; i < apps.size(); i++) {
				names[i] = apps.get(i).getName();
			}
			new AlertDialog.Builder(this).setTitle(R.string.text_choose_navigation_app)
					.setItems(names, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(apps.get(which).getIntent());
						}
					}).show();
		}
	}
}
