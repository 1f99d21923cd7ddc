/*
 * Loads the city configuration from the API into the CityManager singleton and then calls the
 * optional finish listener. A null result falls back to ensureCityDataLoaded, while the network,
 * HTTP and parse error hooks each load the local city data instead.
 */
package com.selnorio.sell.task;

import android.content.Context;

import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.task.CommonAsyncTask;

import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.CityInfo;
import com.selnorio.sell.tools.CityManager;

import java.util.List;

public class GetCityTask extends CommonAsyncTask<List<CityInfo>> {

	private CityManager mCityManager;
	private GetCityFinishListener getCityFinishListener;

	public GetCityTask(Context context) {
		super(context);
		mCityManager = CityManager.getInstance();
	}
	
	/**
	 * resid is passed on to CommonAsyncTask; the one-argument constructor passes none.
	 */
	public GetCityTask(Context context, int resid) {
		super(context, resid);
		mCityManager = CityManager.getInstance();
	}

	public GetCityFinishListener getCityFinishListener() {
		return getCityFinishListener;
	}

	public void setCityFinishListener(
			GetCityFinishListener getCityFinishListener) {
		this.getCityFinishListener = getCityFinishListener;
	}

	@Override
	public void onAfterDoInBackgroup(List<CityInfo> result) {
		// The listener is called on both branches, so onFinish marks that this step ended, not
		// that fresh server data arrived.
		if (result != null) {
			mCityManager.setCityData(result);
			if (getCityFinishListener != null) {
				getCityFinishListener.onFinish();
			}
		} else {
			mCityManager.ensureCityDataLoaded();
			if (getCityFinishListener != null) {
				getCityFinishListener.onFinish();
			}
		}

	}

	@Override
	public List<CityInfo> onDoInBackgroup() throws NetworkUnavailableException,
			HtppApiException, HttpParseException {
		return ((FyApplication) mApplication).getApi()
				.getCityConfig();
	}

	@Override
	protected void onNetworkUnavailable() {
		// These hooks load local data but do not call the listener themselves.
		mCityManager.loadLocalCityData();
	}

	@Override
	protected void onHttpRequestError() {
		mCityManager.loadLocalCityData();
	}

	@Override
	protected void onParseError() {
		mCityManager.loadLocalCityData();
	}

	public interface GetCityFinishListener {
		public void onFinish();
	}

}
