/*
 * Shows the user's cards in a paged pull-to-refresh list and returns the tapped card to the caller
 * as an activity result. Header pulls refresh and footer pulls load more. Both go through
 * GetCardListTask, which uses the activity's single RefreshInfo, so the refresh flag set just
 * before execute decides the mode. A receiver registered at creation refreshes the list when the
 * card-list refresh action arrives. The right header button opens AddCardActivity.
 */
package com.selnorio.sell.ui.user;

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

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.CardInfo;
import com.selnorio.sell.ui.user.adapter.CardAdapter;

import java.util.List;

/**
 * 选择account
 * 
 */
public class SelectCardListActivity extends BaseCommonActivity {
	/**
	 * Extra key under which the chosen CardInfo is returned along with RESULT_OK.
	 */
	public static final String RESULT_CARD = "card";
	private PullToRefreshListView listView;
	private HeadNavigateView head_view;
	private CardAdapter adapter;
	/**
	 * One instance shared by every task; its page and avgpage values are read in the background
	 * call.
	 */
	private RefreshInfo refreshInfo = new RefreshInfo();
	private View nodata_layout;
	private TextView nodataTextView;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_select_card_list);
		// Registered here and unregistered in onDestroy. This pairing must stay balanced, because
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered.
		registerReceiver(refreshDataReceiver, new IntentFilter("com.selnorio.action.refresh_card_list.sell"));
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SelectCardListActivity.this.finish();
			}
		});
		head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SelectCardListActivity.this, AddCardActivity.class);
				startActivity(intent);
			}
		});
		listView = (PullToRefreshListView) findViewById(R.id.list);
		nodata_layout=findViewById(R.id.nodata_layout);
		nodataTextView=(TextView)nodata_layout.findViewById(R.id.tv_nodata);
		adapter=new CardAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onFooterRefresh() {
				getMoreData();
			}

			@Override
			public void onHeaderRefresh() {
				refreshData();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CardInfo cardInfo = adapter.getItem(position);
				Intent intent=new Intent();
				// putExtra only accepts CardInfo as Serializable or Parcelable, so the model must
				// remain one of these.
				intent.putExtra(SelectCardListActivity.RESULT_CARD, cardInfo);
				setResult(RESULT_OK, intent);
				SelectCardListActivity.this.finish();
			}
		});
	}

	private void refreshData() {
		// The flag is set on the shared RefreshInfo before the task is built; getMoreData clears
		// it the same way.
		refreshInfo.refresh = true;
		new GetCardListTask(this, listView, refreshInfo, adapter).execute();
	}

	private void getMoreData() {
		refreshInfo.refresh = false;
		new GetCardListTask(this, listView, refreshInfo, adapter).execute();
	}

	@Override
	protected void initData() {
		refreshData();
	}

	class GetCardListTask extends BaseListAsyncTask<CardInfo> {

		public GetCardListTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh,
				BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		}

		@Override
		public List<CardInfo> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Reads the outer refreshInfo, which is the same object passed to the base as
			// listRefresh.
			return ((FyApplication)mApplication).getApi().getCardList(refreshInfo.page, refreshInfo.getAvgpage());

		}
		@Override
		protected void onAfterRefresh(List<CardInfo> v) {
			// The base handling runs first, then the empty state is toggled: a null or empty list
			// shows the no-card message, and any items hide it.
			super.onAfterRefresh(v);
			if(v!=null&&!v.isEmpty())
			{
				nodata_layout.setVisibility(View.GONE);
			}else{
				showNodataView();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshDataReceiver);
	}
	/**
	 * Calls refreshData for every broadcast matching the filter, whatever extras it carries.
	 */
	BroadcastReceiver refreshDataReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshData();
		}
	};
	private void showNodataView(){
		nodata_layout.setVisibility(View.VISIBLE);
		nodataTextView.setText(R.string.text_no_card);
	}
}
