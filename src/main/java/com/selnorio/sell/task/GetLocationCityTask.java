/*
 * Finds the device's current city and offers to switch to it. The background step gets a location,
 * stores it on the application, reads the "city" extra and drops a trailing "市"; the result step
 * checks the name with CityManager and, if it is a known city different from the current one,
 * opens a confirm dialog. Confirming sets the application city to CityManager's full name for it
 * and broadcasts CHANGE_CITY.
 */
package com.selnorio.sell.task;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import cn.rick.core.constant.CorePreferences;
import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.core.util.lbs.MyLocation;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.tools.CityManager;
import com.selnorio.sell.tools.CustomDialogUtil;

import org.apache.commons.lang.StringUtils;

/**
 * 定位城市任务
 */
public class GetLocationCityTask extends CommonAsyncTask<String> {
	private MyLocation mylocation;
	private FyApplication app;
	private String locationCity;
	
	public GetLocationCityTask(Context context) {
		super(context);
		
		app = (FyApplication)mApplication;

	}

	@Override
	public String onDoInBackgroup() {
		String city = null;
		try {
			mylocation = new MyLocation(context);
			Location loc =  mylocation.getLocationByBaiduLocApi(true, 10000, true);
			if (loc != null) {
				mApplication.setLocation(loc);
				Bundle extras = loc.getExtras();
				if (extras != null) {
					// A missing location, missing extras or any exception leaves city null, which
					// onAfterDoInBackgroup ignores.
					city = extras.getString("city");
					if (!StringUtils.isEmpty(city)) {
						// endsWith guarantees the last "市" is the final character, so only that
						// one is removed: "上海市" becomes "上海", while a name with "市" elsewhere
						// keeps it.
						if(city.endsWith("市")){
							city = city.substring(0, city.lastIndexOf("市"));
						}
					}
				}
			}
		} catch (Exception e) {
			CorePreferences.ERROR(e);
		}
		
		return city;
	}

	@Override
	public void onAfterDoInBackgroup(String city) {
		if (!TextUtils.isEmpty(city)) {
			
			final CityManager cm = CityManager.getInstance();
			if (cm.isCityNameValid(city) && !city.equals(mApplication.getCityName())) {
				// Kept in a field so the dialog message and its confirm handler both read the same
				// name.
				locationCity = city;
				//提示定位的城市是否和现在的城市一样，需要切换城市吗
				showChangeCityDialog(cm);
			}
		}
	}
	
	/**
	 * 提示改变城市
	 * 
	 * @param cm
	 */
	private void showChangeCityDialog(final CityManager cm) {
		CustomDialogUtil.showCustomDialog(context,context.getResources()
						.getString(R.string.text_exit_publish_dialog_title),
						context.getResources().getString(
								R.string.text_map_location_city_msg,locationCity),
						context.getResources().getString(
								R.string.dialog_button_ok),
						context.getResources().getString(
								R.string.dialog_button_cancel),
						new ConfirmDialogListener() {

							@Override
							public void onPositive(DialogInterface dialog) {
								app.setCity(cm.getFullnameByName(locationCity));
								// 切换城市后，发送更新所有的广播
								Intent intent = new Intent("com.selnorio.action.CHANGE_CITY.sell");
								context.sendBroadcast(intent);								
							}

							@Override
							public void onNegative(DialogInterface dialog) {
								
							}

						});
		
	}

}
