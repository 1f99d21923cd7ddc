/*
 * Shows a pull-to-refresh list of trends for a single user or a single house, depending on which
 * intent extra is set. initView builds a list header (image, name, company line) and the no-data
 * view. initData then reads the extras, fills the header and starts the first load. Pulling down
 * reloads from the start and pulling up loads more. Both paths run GetTrendTask with the shared
 * refreshInfo, and after each result or failure the task shows or hides the no-data view.
 */
package com.selnorio.sell.ui.trends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.selnorio.sell.model.House;
import com.selnorio.sell.model.TrendInfo;
import com.selnorio.sell.model.User;
import com.selnorio.sell.ui.trends.adapter.UserTrendAdapter;

import java.util.List;

public class TrendsOfUserActivity extends BaseCommonActivity {
	public static final String INTENT_USER = "user";
	public static final String INTENT_HOUSE = "house";

	private HeadNavigateView head_view;
	private TextView tv_name,tv_cpname,tv_nodata;
	private ImageView iv_user;
	private View noDataView;
	
	private View contentView;

	private User user;
	private House house;
	
	/**
	 * Set from the extras in initData; GetTrendTask reads it to pick which id to send.
	 */
	private int type = 1;//1.个人动态，2楼盘动态

	private PullToRefreshListView listView;
	private UserTrendAdapter adapter;

	/**
	 * Shared by reload and load-more so both use the same page size and page counter.
	 */
	private RefreshInfo refreshInfo = new RefreshInfo();

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_trend_of_user);
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		contentView = LayoutInflater.from(this).inflate(R.layout.layout_trend_header, null);
		tv_name = (TextView) contentView.findViewById(R.id.tv_name);
		tv_cpname = (TextView) contentView.findViewById(R.id.tv_cpname);
		
		iv_user = (ImageView) contentView.findViewById(R.id.iv_user);
		
		listView = (PullToRefreshListView) findViewById(R.id.list);
		// The header is added before setAdapter, which older ListView versions require; this
		// shifts list positions by one.
		listView.getActureListView().addHeaderView(contentView);
		adapter = new UserTrendAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(refreshListener);
		
		noDataView = findViewById(R.id.no_data);
		tv_nodata = (TextView) noDataView.findViewById(R.id.tv_nodata);
		noDataView = findViewById(R.id.no_data);
		((TextView)noDataView.findViewById(R.id.tv_nodata)).setText(R.string.text_no_data);
		// tv_nodata and the view changed on the line above are the same TextView, so the text
		// shown is the one set last, R.string.text_no_trends.
		tv_nodata.setText(R.string.text_no_trends);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header, so a click at position 3 opens adapter item 2.
				if (position > 0) {
					TrendInfo info = adapter.getItem(position - 1);
					Intent intent = new Intent(thisInstance,
							TrendDetailActivity.class);
					intent.putExtra("id", info.getId());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void initData() {
		user = (User) this.getIntent().getSerializableExtra(INTENT_USER);
		house = (House) this.getIntent().getSerializableExtra(INTENT_HOUSE);
		// When both extras are present, the user wins and the house is ignored.
		if(user != null){
			type = 1;
		}else{
			type = 2;
		}
		
		if(type == 1){
			head_view.getTv_center().setText("个人动态");
			setImage(iv_user, user.getU_avater(), R.drawable.header_user_default, 8);
			tv_name.setText(user.getU_nickname());
			// The company name and position are joined with no separator, so "Acme" and "Agent"
			// give "AcmeAgent"; with both empty the line is blank.
			String s = "";
			if(!TextUtils.isEmpty(user.getU_cpname())){
				s = user.getU_cpname();
			}
			
			if(!TextUtils.isEmpty(user.getU_cpposition())){
				s += user.getU_cpposition();
			}
			tv_cpname.setText(s);
		}else{
			head_view.getTv_center().setText("楼盘动态");
			setImage(iv_user, house.getPic(), R.drawable.header_user_default, 8);
			tv_name.setText(house.getName());
			tv_cpname.setVisibility(View.GONE);
		}
		
		
		// Called last because the task reads user, house and type.
		refreshData();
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
	
	/**
	 * 刷新数据
	 */
	private void refreshData(){
		// The page size is set only on reload; getMoreData keeps the last value.
		refreshInfo.setAvgpage(10);
		// The refresh flag is read by the base task; this method does not set the page itself.
		refreshInfo.refresh = true;
		new GetTrendTask(thisInstance, listView,
				refreshInfo, adapter).execute();
	}
	
	/**
	 * 获取更多数据
	 */
	private void getMoreData(){
		// Leaves the page size and page untouched and marks the load as a continuation.
		refreshInfo.refresh = false;
		new GetTrendTask(thisInstance, listView,
				refreshInfo, adapter).execute();
	}

	class GetTrendTask extends BaseListAsyncTask<TrendInfo> {

		public GetTrendTask(Context context, PullToRefreshListView listView,
				RefreshInfo listRefresh, BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		}

		@Override
		public List<TrendInfo> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			FyApplication app = (FyApplication) mApplication;
			// Only one filter is filled: user mode sends the open id with an empty house id, and
			// house mode the reverse.
			return app.getApi()
					.getTrendListByOpenid(type == 1 ? user.getU_openId() : "", type == 2 ? house.getPid() : "", refreshInfo.page,
							refreshInfo.getAvgpage());
		}
		
		@Override
		protected void onAfterRefresh(List<TrendInfo> v) {
			super.onAfterRefresh(v);
			// A null or empty result shows the no-data view.
			if(v != null && !v.isEmpty()){
				noDataView.setVisibility(View.GONE);
			}else{
				noDataView.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected void onNetworkUnavailable() {
			super.onNetworkUnavailable();
			// After a failed load, the list stays visible if it already holds items, and the
			// no-data view shows only when it is empty.
			if(adapter.getCount() > 0){
				noDataView.setVisibility(View.GONE);
			}else{
				noDataView.setVisibility(View.VISIBLE);
			}
		};
		
		@Override
		protected void onHttpRequestError() {
			super.onHttpRequestError();
			// Same rule as for a network failure: the no-data view shows only when the adapter has
			// no items.
			if(adapter.getCount() > 0){
				noDataView.setVisibility(View.GONE);
			}else{
				noDataView.setVisibility(View.VISIBLE);
			}
		}

	}

}
