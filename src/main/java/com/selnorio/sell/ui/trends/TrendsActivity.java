/*
 * Shows a paged, pull-to-refresh list of trend entries, optionally narrowed by a pid taken from
 * the launching intent. The base activity's hooks set the layout, then find the views and wire the
 * adapter, then read the pid and start the first load. Header pulls reload and footer pulls load
 * more; both run GetTrendTask. That task shares refreshInfo, pid and the adapter with the
 * activity, and it shows or hides the empty-state view from the result or the error.
 */
package com.selnorio.sell.ui.trends;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.adapter.BaseListAdapter;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.task.BaseListAsyncTask;
import cn.rick.core.util.RefreshInfo;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.pulltorefresh.PullToRefreshBase;
import cn.rick.core.view.pulltorefresh.PullToRefreshListView;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.TrendInfo;
import com.selnorio.sell.ui.trends.adapter.TrendAdapter;
import com.selnorio.sell.ui.trends.fragment.TrendsFragment;

import java.util.List;

public class TrendsActivity extends BaseCommonActivity{
	public static final String INTENT_PID = "pid";
	
	private HeadNavigateView head_view; //头部
	private FyApplication mApp;
	private PullToRefreshListView listView;
	private TrendAdapter adapter;
	private RefreshInfo refreshInfo = new RefreshInfo();
	private View noDataView;
	private TextView tv_nodata;
	private String pid;
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_trends);
		mApp = (FyApplication)this.mApplication;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		listView = (PullToRefreshListView) findViewById(R.id.list);
		adapter = new TrendAdapter(this, getImageLoader());
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(refreshListener);
		noDataView = findViewById(R.id.no_data);
		tv_nodata = (TextView)noDataView.findViewById(R.id.tv_nodata);
	}
	
	@Override
	protected void initData() {
		// Each request asks for 5 items per page through getAvgpage.
		refreshInfo.setAvgpage(5);
		if(getIntent()!=null){
			pid = getIntent().getStringExtra(INTENT_PID);
		}
		// A non-empty pid gets a title, a back button that finishes the activity, and its own
		// empty-state text. Otherwise the header is left as the layout defines it.
		if(!TextUtils.isEmpty(pid)){
			head_view.setTvTitleText("动态");
			head_view.setBtLeft(R.drawable.bt_back);
			head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			tv_nodata.setText(R.string.text_no_house_trends);
		}else{
			tv_nodata.setText(R.string.text_no_trends);
		}
		refreshData();
	}
	
	private void refreshData() {
		// Both loaders build the same task over the same RefreshInfo, so this flag is the only
		// thing that tells a reload from a load-more.
		refreshInfo.refresh = true;
		new GetTrendTask(this, listView, refreshInfo, adapter).execute();
	}

	private void getMoreData() {
		refreshInfo.refresh = false;
		new GetTrendTask(this, listView, refreshInfo, adapter).execute();
	}

	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onHeaderRefresh() {
			refreshData();
		}

		@Override
		public void onFooterRefresh() {
			getMoreData();
		}
	};
	class GetTrendTask extends BaseListAsyncTask<TrendInfo> {
		

		public GetTrendTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh,
				BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		}

		@Override
		public List<TrendInfo> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Reads pid and refreshInfo.page when the task runs, not when it is created, and
			// always requests the TYPE_NEW kind.
			return mApp.getApi().getTrendList(pid, TrendsFragment.TYPE_NEW, refreshInfo.page, refreshInfo.getAvgpage());
		}

		@Override
		protected void onAfterRefresh(List<TrendInfo> v) {
			super.onAfterRefresh(v);
			if(v == null || v.isEmpty()){
				noDataView.setVisibility(View.VISIBLE);
			}else{
				noDataView.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onNetworkUnavailable() {
			super.onNetworkUnavailable();
			// On a network failure the empty view depends on rows the adapter already holds, so
			// existing rows stay visible rather than being covered.
			if(adapter.getCount() > 0){
				noDataView.setVisibility(View.GONE);
			}else{
				noDataView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onHttpRequestError() {
			// HTTP errors follow the same rule as a lost network.
			super.onHttpRequestError();
			if(adapter.getCount() > 0){
				noDataView.setVisibility(View.GONE);
			}else{
				noDataView.setVisibility(View.VISIBLE);
			}
		}
	}
}
