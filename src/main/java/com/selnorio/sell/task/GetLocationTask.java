/*
 * Gets a device location in the background, stores it on the application, and passes the outcome
 * to the optional callback as a CommonResultInfo whose result is 1 when a location was found and 0
 * otherwise.
 */
package com.selnorio.sell.task;

import android.content.Context;
import android.location.Location;

import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.util.lbs.MyLocation;

import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.ui.util.CommonCallbackListener;

/**
 * 定位任务
 */
public class GetLocationTask extends FYAsyncTask<Integer> {
	private MyLocation mylocation;
	private FyApplication app;
	private CommonCallbackListener callback;
	
	public GetLocationTask(Context context,int loadStr,CommonCallbackListener callback) {
		super(context,loadStr);
		
		app = (FyApplication)mApplication;
		this.callback = callback;
	}

	@Override
	public Integer onDoInBackgroup() {
		// Stays 0 when no location is returned or any exception is thrown, so failures show up as
		// result 0, not as an error.
		Integer locRst = 0;
		try {
			mylocation = new MyLocation(context);
			Location loc =  mylocation.getLocationByBaiduLocApi(true, 10000, true);
			if (loc != null) {
				mApplication.setLocation(loc);
				locRst = 1;
			}
		} catch (Exception e) {
			CorePreferences.ERROR(e);
		}
		
		return locRst;
	}

	@Override
	public void onAfterDoInBackgroup(Integer result) {
		CommonResultInfo r = new CommonResultInfo();
		r.setResult(result);
		if(callback!=null){
			callback.callback(r);
		}
	}
}
