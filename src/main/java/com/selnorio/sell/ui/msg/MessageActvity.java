/*
 * Paged list of messages with pull-down refresh and pull-up loading. Both gestures run
 * GetMessageTask against the same RefreshInfo. Its refresh flag marks whether a run is a pull-down
 * refresh or a load of more rows, and its page and page size are sent to the API. Tapping a row
 * opens either a web page or a house detail screen depending on the message type. An empty-state
 * view is shown when a refresh returns nothing.
 */
package com.selnorio.sell.ui.msg;

import android.content.Context;
import android.content.Intent;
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

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.Message;
import com.selnorio.sell.ui.house.HouseDetailActvity;
import com.selnorio.sell.ui.msg.adapter.MessageAdapter;
import com.selnorio.sell.ui.web.CommonWebActivity;

import java.util.List;

/**
 *消息列表
 *
 */
public class MessageActvity extends BaseCommonActivity {
	private HeadNavigateView head_view;

	private PullToRefreshListView listView;
	private MessageAdapter adapter;
	private View noDataView;
	/**
	 * Single paging state shared by every task run; each task reads page and page size from it
	 * during its background call.
	 */
	private RefreshInfo refreshInfo = new RefreshInfo();
	private FyApplication mApp;
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_message);
		mApp = (FyApplication)mApplication;
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		listView = (PullToRefreshListView) findViewById(R.id.list);
		adapter = new MessageAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnRefreshListener(refreshListener);
		// Shown or hidden by GetMessageTask after each refresh; its text is set only once, here.
		noDataView = findViewById(R.id.nodata_layout);
		((TextView)noDataView.findViewById(R.id.tv_nodata)).setText(R.string.text_no_message);
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Message message = adapter.getItem(position);
			// The type selects the target and the object is its payload: a URL for "link" messages
			// and a house id for "project" messages. Matching ignores case, so "LINK" also opens
			// the web page. Any other type makes the tap do nothing.
			String type = message.getT();
			String object = message.getO();
			if("link".equalsIgnoreCase(type)){
				Intent intent = new Intent(MessageActvity.this, CommonWebActivity.class);
	    		intent.putExtra(CommonWebActivity.INTENT_URL, object);
	    		startActivity(intent);
			}else if("project".equalsIgnoreCase(type)){
				Intent intent = new Intent(MessageActvity.this, HouseDetailActvity.class);
				intent.putExtra("id", object);
	    		startActivity(intent);
			}
		}
	};
	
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

	@Override
	protected void initData() {
		// The page size of 20 must be set before the first request, since every task passes
		// getAvgpage to the API.
		refreshInfo.setAvgpage(20);
		refreshData();
	}

	private void refreshData() {
		// Marks this run as a pull-down refresh in the shared RefreshInfo before the new task
		// reads it.
		refreshInfo.refresh = true;
		new GetMessageTask(this, listView, refreshInfo, adapter).execute();
	}

	private void getMoreData() {
		// Marks this run as loading more rows; the page sent is whatever RefreshInfo holds when
		// the task's background call runs.
		refreshInfo.refresh = false;
		new GetMessageTask(this, listView, refreshInfo, adapter).execute();
	}

	private class GetMessageTask extends BaseListAsyncTask<Message> {

		public GetMessageTask(Context context, PullToRefreshListView listView,
				RefreshInfo listRefresh, BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		}

		@Override
		public List<Message> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Runs off the UI thread and reads the outer refreshInfo directly, which is the same
			// object passed to the constructor.
			return mApp.getApi().getMessageList(refreshInfo.page,refreshInfo.getAvgpage());
		}
		
		@Override
		protected void onAfterRefresh(List<Message> list) {
			// Lets the base class handle the list first, then toggles the empty view: a null or
			// empty result shows it, and any rows hide it.
			super.onAfterRefresh(list);
			if (list == null || list.isEmpty()){
				noDataView.setVisibility(View.VISIBLE);
			}else{
				noDataView.setVisibility(View.GONE);
			}
		}
	}

}
