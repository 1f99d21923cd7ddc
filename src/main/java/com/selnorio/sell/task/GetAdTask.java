/*
 * Fetches the ad list in the background and fills the given adapter: a non-empty list makes
 * viewpager_layout visible, replaces the adapter contents and calls onSuccess(null); a null or
 * empty list calls onFail.
 */
package com.selnorio.sell.task;

import android.content.Context;
import android.view.View;

import cn.rick.core.constant.CorePreferences;
import cn.rick.core.task.CommonAsyncTask;

import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.Ad;
import com.selnorio.sell.ui.house.adapter.AdAdapter;

import java.util.List;

public class GetAdTask extends CommonAsyncTask<List<Ad>> {
	
	private AdAdapter adAdapter;
	private View viewpager_layout;
	private CallBack callBack;
	
	public GetAdTask(Context context, int ad_type, AdAdapter adAdapter,View viewpager_layout,CallBack callBack) {
		super(context);
		this.viewpager_layout = viewpager_layout;
		this.adAdapter = adAdapter;
		this.callBack = callBack;
	}
	
	@Override
	public void onAfterDoInBackgroup(List<Ad> v) {
		if (v != null && v.size()>0) {
			viewpager_layout.setVisibility(View.VISIBLE);
			// Clearing before addAll means a repeated run replaces the ads instead of appending to
			// them.
			adAdapter.clear();
			adAdapter.addAll(v);
			adAdapter.notifyDataSetChanged();
			callBack.onSuccess(null);
		}else{
			callBack.onFail();
		}
	}



	@Override
	public List<Ad> onDoInBackgroup() {
		List<Ad> mList = null;
		// Any exception is logged and swallowed, leaving mList null, so failures reach onFail
		// through the null check.
		try {
			mList = ((FyApplication) mApplication).getApi()
					.getAdList();
		} catch (Exception e) {
			CorePreferences.ERROR(e);
		}
		return mList;
	}

	public CallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	public interface CallBack {
		void onSuccess(Ad ad);

		void onFail();
	}
	
	
}
