/*
 * Shows houses for sale on a Baidu map for the area currently on screen, centred on the app's
 * selected city, with an optional marker for the device's own position. On start the map is
 * centred on the city. If location services are on, a RelocationTask also runs, and 500 ms later
 * the first house load is scheduled; after that, every finished map move schedules another load
 * with the same delay. RelocationTask compares the located city with the selected one and may
 * offer a switch; accepting it stores the new city and sends the change-city broadcast that this
 * same activity receives to recentre. Both tasks share one sliding status banner, and mIsLocating
 * stops a second locate from starting while one is running.
 */
package com.selnorio.sell.ui.house.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.rick.core.activity.BaseBaiduMapActivity;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.core.util.DeviceUtil;
import cn.rick.core.util.lbs.MyLocation;
import cn.rick.core.util.map.baidu.BaiduMapUtils;
import cn.rick.core.view.HeadNavigateView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.selnorio.sell.R;
import com.selnorio.sell.api.HttpApi;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.House;
import com.selnorio.sell.tools.CityManager;
import com.selnorio.sell.tools.CustomDialogUtil;
import com.selnorio.sell.ui.house.HouseDetailActvity;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 百度地图页面
 */
public class MapSearchActivity extends BaseBaiduMapActivity {

	private MapView mMapView;
	private View mLoadingLayout;
	private TextView mLoadingtxt;
	
	/**
	 * Used only by RelocationTask, which runs the position lookup on its background step.
	 */
	private MyLocation myLocation;
	/**
	 * Zoom level applied together with centring when a locate asks to zoom, as after pressing the
	 * relocation button.
	 */
	public static final int MAP_SECOND_ZOOM = 14;
	
	/**
	 * Holds at most one marker, the device position; setLocation replaces it and
	 * initMapWithoutLocating(true) removes it.
	 */
	private MyPositionOverlayManager mMyPositionOverlayManager;
	
	private Animation mStatusInAnim;
	private Animation mStatusOutAnim;
	
	private Context mContext;
	private FyApplication mApp;
	
	/**
	 * Both overlay managers draw on the same BaiduMap; the house overlay is rebuilt or removed
	 * after every load.
	 */
	private HouseOverlayManager mHouseOverlayManager;
	/**
	 * Created while the activity is being constructed, so the delayed runnables posted to it run
	 * on that thread and start the load tasks from there.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Marker currently shown as PRESSED; it is demoted to READ on the next click, and cleared
	 * whenever a load finishes.
	 */
	private Marker mLastHouseMarker = null;
	
	/**
	 * Set in RelocationTask.onPreExecute and cleared at the end of onAfterDoInBackgroup; relocate
	 * checks it so that repeated button presses do not start parallel locates.
	 */
	private boolean mIsLocating = false;
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		mContext = this;
		setContentView(R.layout.activity_map_search);
		mApp = (FyApplication) mApplication;
		// The activity both sends this action (after a city switch) and listens for it; the action
		// string must match the one sent in RelocationTask. Unregistered in onDestroy.
		registerReceiver(mChangeCityReceiver, new IntentFilter("com.selnorio.action.CHANGE_CITY.sell"));
		myLocation = new MyLocation(this);
	}

	@Override
	protected void initView() {
		HeadNavigateView headView = (HeadNavigateView) findViewById(R.id.head_view);
		headView.getBtn_left().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
		Button button = (Button)this.findViewById(R.id.relocation);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A manual relocate zooms to MAP_SECOND_ZOOM on success, while the automatic one
				// at start keeps the current zoom.
				relocate(true);
			}
		});
		
		mMapView = (MapView) findViewById(R.id.mapview);
		BaiduMapUtils.removeZoomControls(mMapView);
		
        mHouseOverlayManager = new HouseOverlayManager(this, mMapView.getMap());
        mMyPositionOverlayManager = new MyPositionOverlayManager(this, mMapView.getMap());
        
		mLoadingLayout = findViewById(R.id.loadingLayout);
		mLoadingtxt = (TextView) findViewById(R.id.loadingtxt);

		// Only markers whose extra-info bundle holds a House under "model" are handled; any other
		// marker, such as the position marker, gets false.
		mMapView.getMap().setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				boolean result = false;
				if (marker.getExtraInfo() != null) {
					Serializable model = marker.getExtraInfo().getSerializable("model");
					if (model instanceof House) {
						result = onHouseMarkerClicked(marker, (House) model);
					}
				}
				
				return result;
			}
		});
		mMapView.getMap().setOnMapStatusChangeListener(mOnMapStatusChangeListener);
	}

	@Override
	protected void initData() {
		// Both branches first centre on the selected city and hide the position marker; only the
		// enabled branch also starts a locate, and without zoom.
		boolean isLocationServiceEnable = DeviceUtil.isOpenLoaction(mContext);
		if(isLocationServiceEnable) {
			// 初始化地图，不定位中心点
			initMapWithoutLocating(true);
			CorePreferences.DEBUG("Location is enabled.");
			relocate(false);
		} else {
			// 初始化地图，不定位中心点
			CorePreferences.DEBUG("Location is not enabled.");
			initMapWithoutLocating(true);
		}
		
		// The first load is deferred, and the task sleeps another 500 ms before reading the
		// corners, so the bounds are read about a second after start.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				new GetHouseOverlayTask(mContext).execute();
			}
		}, 500);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in preparedCreate; the receiver must not outlive the activity.
		unregisterReceiver(mChangeCityReceiver);
	}

	/**
	 * Registered in preparedCreate and removed in onDestroy, so it only acts while the activity
	 * exists; it passes false, leaving any position marker on the map.
	 */
	private BroadcastReceiver mChangeCityReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// 按新城市初始化地图，保留我的位置
			initMapWithoutLocating(false);
		}
	};
	

	/**
	 * Runs in this order: the previous pressed marker goes to READ, this one to PRESSED and is
	 * remembered, the map pans to the house, and the marker is raised above the others. For
	 * example, clicking A then B leaves A as READ and B as PRESSED. It always returns false.
	 */
	private boolean onHouseMarkerClicked(Marker marker, House house) {
		
		if (mLastHouseMarker != null) {
			mHouseOverlayManager.setMarkerState(mLastHouseMarker, MarkerState.READ);
		}
		mHouseOverlayManager.setMarkerState(marker, MarkerState.PRESSED);
		mLastHouseMarker = marker;
		
		LatLng point = new LatLng(house.getLat(), house.getLng());
		mMapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
		
		mHouseOverlayManager.bringToFront(marker);

		// The pid is passed as the "id" extra to the detail screen; with an empty or null pid the
		// marker is still highlighted, but nothing is opened.
		String h_id = house.getPid();
		if (!TextUtils.isEmpty(h_id)) {
			Intent intent = new Intent(mContext, HouseDetailActvity.class);
			intent.putExtra("id", h_id);
			mContext.startActivity(intent);
		}
		return false;
	}


	@Override
	public MapView getMapView() {
		return mMapView;
	}
	
	/**
	 * Only the finish event is handled. Each finished move posts its own load without cancelling
	 * earlier ones, so whichever task finishes last decides what the overlay shows.
	 */
	private BaiduMap.OnMapStatusChangeListener mOnMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
		
		@Override
		public void onMapStatusChangeStart(MapStatus status) {
		}
		
		@Override
		public void onMapStatusChangeFinish(MapStatus mapStatus) {
		    CorePreferences.DEBUG("MapStatusChanged zoom: " + mapStatus.zoom);
			
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					new GetHouseOverlayTask(mContext).execute();
				}
			}, 500);
		}
		
		@Override
		public void onMapStatusChange(MapStatus status) {
		}
	};
	
	/**
	 * Fetches the houses inside the visible map rectangle. The banner is shown before the request
	 * and hidden on success and on every error callback, before the base class handles the error.
	 */
	private class GetHouseOverlayTask extends CommonAsyncTask<List<House>> {
		
		public GetHouseOverlayTask(Context context) {
			super(context);
		}
		
		@Override
		protected void onPreExecute() {
			showLoadingStatus(R.string.loading);
		}
		
		@Override
		protected void onNetworkUnavailable() {
			hideLoadingStatus();
			// This callback does not call the base handler; it shows its own toast instead.
			Toast.makeText(context, R.string.text_no_network, Toast.LENGTH_SHORT).show();
		}
		
		@Override
		protected void onHttpRequestError() {
			hideLoadingStatus();
			super.onHttpRequestError();
		}
		
		@Override
		protected void onParseError() {
			hideLoadingStatus();
			super.onParseError();
		}
		
		@Override
		public List<House> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			
			// Stays null if the sleep is interrupted, and onAfterDoInBackgroup then treats it as
			// an empty result.
			List<House> result = null;
			try {
				// 等待一会才能取到范围信息
				Thread.sleep(500);
				// The two corners are read from the map view during the background step.
				LatLng p1 = BaiduMapUtils.getTopLeftGeoPoint(mMapView);
				LatLng p2 = BaiduMapUtils.getBottomRightGeoPoint(mMapView);
				
				// If either corner is missing, all four bounds stay 0 and the request is still
				// sent with them.
				double x1=0, y1=0, x2=0, y2=0;
				if (p1 != null && p2 != null) {
					x1 = p1.longitude;
					y1 = p1.latitude;
					
					x2 = p2.longitude;
					y2 = p2.latitude;
				}
				
				HttpApi api = ((FyApplication)mApplication).getApi();
				// The order is latitude before longitude, top-left and then bottom-right; for
				// example, top-left (lng 116.2, lat 40.0) and bottom-right (lng 116.5, lat 39.8)
				// give (40.0, 116.2, 39.8, 116.5).
				result = api.getHouseListOfMap(y1, x1, y2, x2);
			} catch (InterruptedException e) {
			}
			return result;
		}

		@Override
		public void onAfterDoInBackgroup(List<House> lists) {
			hideLoadingStatus();
			
			// Reset on every result, so the first click after a reload has no previous marker to
			// mark as READ.
			mLastHouseMarker = null;
			// A null or empty list removes all house markers and shows the no-data toast, rather
			// than leaving the previous houses on the map.
			if (lists != null && lists.size() > 0) {
				mHouseOverlayManager.setData(lists);
				mHouseOverlayManager.addToMap();
			} else {
				mHouseOverlayManager.removeFromMap();
				setNodata();
			}
		}
	}
	

	/**
	 * Looks up the device position in the background, then in onAfterDoInBackgroup decides whether
	 * to offer a city switch, show the position, or fall back to the city centre. The background
	 * step writes status and currLocationCity, and the result step reads them.
	 */
	private class RelocationTask extends CommonAsyncTask<Location> {

		/**
		 * Every path in onDoInBackgroup overwrites this, so the starting value never decides the
		 * outcome.
		 */
		private int status = 1;				// -1代表失败，1代表成功
		private final int STATUS_ERROR = -1;    // 地图定位中出错
		private final int STATUS_SUCCESS = 1;	// 地图定位中成功
		private String currLocationCity;	// 当前定位地城市名称
		private boolean zoomAfterLocate;		// 定位后是否缩放地图
		
		public RelocationTask(Context context, boolean zoomAfterLocate) {
			super(context);
			this.zoomAfterLocate = zoomAfterLocate;
		}

		@Override
		protected void onPreExecute() {
			mIsLocating = true;
			showLoadingStatus(R.string.text_locationing);
		}

		@Override
		public Location onDoInBackgroup() {
			Location result = null;
			try {
				//采用Baidu的Location SDK 反向位置解析
				result = myLocation.getLocationByBaiduLocApi(true, 10000, true);
				if (result != null) {
					Bundle extras =result.getExtras();
					if(extras != null) {
						String city =extras.getString("city");
						if(!StringUtils.isEmpty(city)) {
							// Only a trailing "市" is removed, e.g. "杭州市" becomes "杭州"; since the
							// name ends with it, lastIndexOf points at the final character.
							if (city.endsWith("市")) {
								currLocationCity = city.substring(0, city.lastIndexOf("市"));
							} else {
								currLocationCity = city;
							}
							status = STATUS_SUCCESS;
							// The location is stored only on success, and setLocation later reads
							// it from the application.
							mApplication.setLocation(result);
						}else {
							status = STATUS_ERROR;
						}
					}else {
						status = STATUS_ERROR;
					}
				} else {
					status = STATUS_ERROR;
				}
			} catch (Exception e) {
				CorePreferences.ERROR(e);
				status = STATUS_ERROR; //定位发生错误
				return null;
			}
			return result;
		}

		@Override
		public void onAfterDoInBackgroup(Location result) {
			
			// There are four outcomes: a known city other than the selected one opens the switch
			// dialog; the same city shows the position, zooming if asked; an unknown city shows a
			// toast, centres on the selected city and still shows the position without zoom; a
			// failure shows a toast and centres on the city.
			if (result != null && status==STATUS_SUCCESS) {
				
				if(CityManager.getInstance().isCityNameValid(currLocationCity)) {
					//不相同提示切换城市
					if(!currLocationCity.equals(mApplication.getCityName())) {
						CustomDialogUtil.showCustomDialog(MapSearchActivity.this, getResources().getString(R.string.app_name),
								getResources().getString(R.string.text_map_location_city_msg, currLocationCity), 
								getResources().getString(R.string.dialog_button_ok),
								getResources().getString(R.string.dialog_button_cancel), new ConfirmDialogListener() {
									
									/**
									 * 切换城市
									 */
									@Override
									public void onPositive(DialogInterface dialog) {
										// The short name is converted to the full name before
										// storing. setCity must run before the broadcast, because
										// the receiver's initMapWithoutLocating reads the city
										// again to find the new centre.
										String fullName = CityManager.getInstance().getFullnameByName(currLocationCity);
										((FyApplication)mApplication).setCity(fullName);
										setLocation(false);
										sendBroadcast(new Intent("com.selnorio.action.CHANGE_CITY.sell"));
									}
									
									/**
									 * 不切换城市
									 */
									@Override
									public void onNegative(DialogInterface dialog) {
										// Declining recentres on the current city and hides the
										// position marker, even though a position was found.
										initMapWithoutLocating(true);
									}
								});
					} 
					//相同进行定位
					else {
						setLocation(zoomAfterLocate);
					}
				}
				//没有此城市
				else {
				    MapSearchActivity.this.showToast(R.string.text_invlidate_city);
					initMapWithoutLocating(true);
					// The position was already stored in the background step, so the marker can be
					// shown even though the city is not in the list.
					setLocation(false);
				}
			} 
			else {
				Toast.makeText(MapSearchActivity.this, R.string.text_location_error,Toast.LENGTH_SHORT).show();
				initMapWithoutLocating(true);
			}
			// Runs right after the dialog is shown, without waiting for an answer, so mIsLocating
			// is already false while the dialog is open.
			hideLoadingStatus();
			mIsLocating = false;
		}
	}
	
	/**
	 * The slide-in animation is loaded on first use and reused after that; fill-after keeps the
	 * banner at its end position after the animation.
	 */
	private void showLoadingStatus(int msgRes) {
		mLoadingtxt.setText(msgRes);
		if (mStatusInAnim == null) {
			mStatusInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
			mStatusInAnim.setFillAfter(true);
			mStatusInAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
		}
		mLoadingLayout.startAnimation(mStatusInAnim);
	}
	
	private void hideLoadingStatus() {

		if (mStatusOutAnim == null) {
			mStatusOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
			mStatusOutAnim.setFillAfter(true);
			// The 200 ms offset keeps the banner readable briefly before it slides out.
			mStatusOutAnim.setStartOffset(200);
			mStatusOutAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The text is cleared only after the slide-out ends, so it never goes blank
					// while the banner is visible.
					mLoadingtxt.setText("");
				}
			});
		}
		mLoadingLayout.startAnimation(mStatusOutAnim);
	}
	
	private void relocate(boolean zoomAfterLocate) {
		// A call made while a locate runs is dropped, not queued, and its zoom choice is lost.
		if (!mIsLocating) {
			new RelocationTask(mContext, zoomAfterLocate).execute();
		}
	}
	
	/**
	 * Needs a stored location in the application, which RelocationTask sets on success. It
	 * replaces the position marker and zooms to MAP_SECOND_ZOOM only when asked.
	 */
	private void setLocation(boolean zoomAfterLocate) {
		LatLng pt = new LatLng(mApplication.getLocation().getLatitude(), 
			mApplication.getLocation().getLongitude());
		mMyPositionOverlayManager.setLocation(pt);
		mMyPositionOverlayManager.addToMap();
		if (zoomAfterLocate) {
		    mMapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(pt, MAP_SECOND_ZOOM));
		}
	}
	
	/**
	 * 以当前城市中心初始化地图，不进行定位
	 */
	private void initMapWithoutLocating(boolean hideMe) {
		
		// CityManager gives [latitude, longitude] for the stored full city name; the map pans
		// there and keeps its current zoom.
		double[] location = CityManager.getInstance().getLocationByFullname(((FyApplication)mApplication).getCity());
		LatLng pt = new LatLng(location[0], location[1]);
		mMapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(pt));
		
		if (hideMe) {
			mMyPositionOverlayManager.removeFromMap();
		}
	}

	private void setNodata() {
	    // Only a toast; clearing the house markers is done by the caller.
	    showToast(R.string.text_new_map_nodata);
	}

}
