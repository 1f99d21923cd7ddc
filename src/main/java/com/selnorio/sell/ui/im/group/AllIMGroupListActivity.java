/*
 * Shows every IM group as a paged pull-to-refresh list loaded from the server API. Pulling down or
 * the first load starts a refresh, and pulling up asks for more; both go through GetGroupListTask
 * with the shared refreshInfo. A broadcast receiver, registered in preparedCreate and unregistered
 * in onDestroy, reloads the list whenever the refresh-group action arrives. Tapping a group of
 * type 0 or 1 opens its chat directly; any other type opens the group detail page.
 */
package com.selnorio.sell.ui.im.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import cn.rick.im.client.dto.GroupinfoDto;
import cn.rick.im.client.dto.IMInfoDto;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.ui.im.IMActivity;
import com.selnorio.sell.ui.im.group.adapter.GroupListViewAdapter;
import com.selnorio.sell.ui.im.group.model.IMGroupInfo;

import java.util.List;

/**
 * 全部群列表
 * 
 */
public class AllIMGroupListActivity extends BaseCommonActivity {
	private HeadNavigateView head_view;
	private PullToRefreshListView listView;
	private GroupListViewAdapter adapter;
	private View nodata_layout;
	private TextView nodataTextView;
	/**
	 * One instance is shared by every task. Its refresh flag is set just before each task starts,
	 * and its page and page size are read when the request is made.
	 */
	private RefreshInfo refreshInfo = new RefreshInfo();
	
	/**
	 * 刷新群列表
	 */
	private BroadcastReceiver refreshGroupReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshData();
		}
		
	};

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_all_im_group_list);
		// The action string must match exactly what the broadcasting side sends, or no refresh
		// happens.
		registerReceiver(refreshGroupReceiver, new IntentFilter("com.selnorio.action.refresh_im_group.sell"));
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) this.findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(
				new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		listView = (PullToRefreshListView) findViewById(R.id.list);
		nodata_layout = findViewById(R.id.nodata_layout);
		nodataTextView = (TextView) nodata_layout.findViewById(R.id.tv_nodata);
		adapter = new GroupListViewAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			/**
			 * 上拉刷新
			 */		
			@Override
			public void onFooterRefresh() {
				getMoreData();
			}
			/**
			 * 下拉刷新
			 */
			@Override
			public void onHeaderRefresh() {
				refreshData();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				IMGroupInfo group = adapter.getItem(position);	

				// Types 0 and 1 can be chatted in without joining, so a GroupinfoDto is built from
				// the list item; the groupid string must parse as a long.
				if(group.getType()==1||group.getType()==0){
					//类型为0或1的群直接进入聊天，不需要加入群
					GroupinfoDto groupinfo = new GroupinfoDto();
					groupinfo.setGroupid(Long.valueOf(group.getGroupid()));
					groupinfo.setGroupname(group.getGroupname());
					groupinfo.setFace(group.getFace());
					groupinfo.setType(group.getType());
					
					Intent intent = new Intent(thisInstance, IMActivity.class);
					intent.putExtra("INTENT_IM_INO", new IMInfoDto(true, null, groupinfo));
					startActivity(intent);
				}else{
					Intent intent = new Intent(thisInstance, IMGroupHomeDetailActivity.class);
					// Any other type gets the whole IMGroupInfo as the "group" extra for the
					// detail screen.
					intent.putExtra("group", group);
					startActivity(intent);
				}
				
			}		
		});
	}
	private void refreshData(){
		// A true refresh flag marks a reload from the start, as opposed to getMoreData's false.
		refreshInfo.refresh = true;//是否刷新
		//向后台抓取数据
		new GetGroupListTask(this, listView, refreshInfo, adapter).execute();
	}
	private void getMoreData(){
		// A false flag marks a request for the next page rather than a reload.
		refreshInfo.refresh = false;//是否刷新
		//向后台抓取数据
		new GetGroupListTask(this, listView, refreshInfo, adapter).execute();
	}
	@Override
	protected void initData() {
		// First load when the screen opens, using the same path as pull-down.
		this.refreshData();
	}
	
	/**
	 * 获取群列表
	 */
	class GetGroupListTask extends BaseListAsyncTask<IMGroupInfo> {

		public GetGroupListTask(Context context, PullToRefreshListView listView,
				RefreshInfo refreshInfo, BaseListAdapter adapter) {
			super(context, listView, refreshInfo, adapter);
		}

		@Override
		public List<IMGroupInfo> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// The first argument is null; the page and page size come from the shared refreshInfo.
			return ((FyApplication) mApplication).getApi().getIMGroupList(null,
					refreshInfo.page, refreshInfo.getAvgpage());
		}
		@Override
		protected void onAfterRefresh(List<IMGroupInfo> list) {
			super.onAfterRefresh(list);
			// A null or empty reload shows the "no groups" prompt; any data hides it.
			if (list == null || list.isEmpty()) {
				showNodataView();
			} else {
				nodata_layout.setVisibility(View.GONE);
			}
		}	
	}
	
	private void showNodataView() {

		nodata_layout.setVisibility(View.VISIBLE);
		nodataTextView.setText(R.string.text_no_im_group);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registerReceiver call in preparedCreate, so the receiver does not
		// outlive the activity.
		unregisterReceiver(refreshGroupReceiver);
	}
	
}
