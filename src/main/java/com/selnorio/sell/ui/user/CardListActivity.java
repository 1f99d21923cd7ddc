/*
 * Shows the user's bank cards in a paged pull-to-refresh list and lets the user add or delete
 * cards. Header pulls, initData and the refresh broadcast all go through refreshData, while footer
 * pulls use getMoreData; both run GetCardListTask on the shared refreshInfo and adapter. The right
 * head button opens AddCardActivity. Its success broadcast is caught by refreshDataReceiver, which
 * is registered in preparedCreate and unregistered in onDestroy. A long press asks for
 * confirmation and runs RemoveCardTask, which removes the row locally when the server answers 1.
 */
package com.selnorio.sell.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.adapter.BaseListAdapter;
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.task.BaseListAsyncTask;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.RefreshInfo;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.pulltorefresh.PullToRefreshBase;
import cn.rick.core.view.pulltorefresh.PullToRefreshListView;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.CardInfo;
import com.selnorio.sell.task.FYAsyncTask;
import com.selnorio.sell.tools.CustomDialogUtil;
import com.selnorio.sell.ui.user.adapter.CardAdapter;

import java.util.List;

/**
* 银行卡列表
*/
public class CardListActivity extends BaseCommonActivity {

	private HeadNavigateView head_view;
	
	/**列表控件**/
	private PullToRefreshListView listView;
	
	private CardAdapter adapter;
	
	private TextView nodataTextView;
	private View nodata_layout;

	/**刷新数据信息**/
	private RefreshInfo refreshInfo = new RefreshInfo();
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_card_list);
		// Registered as the screen is created so a broadcast from AddCardActivity reaches this
		// screen while it exists; onDestroy removes it.
		registerReceiver(refreshDataReceiver,new IntentFilter("com.selnorio.action.refresh_card_list.sell"));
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
		head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CardListActivity.this,AddCardActivity.class);
				startActivity(intent);
			}
		});
		
		listView = (PullToRefreshListView) findViewById(R.id.list);
		nodata_layout = findViewById(R.id.nodata_layout);
		// Text view inside the no-data layout, filled by showNodataView.
		nodataTextView = (TextView)nodata_layout.findViewById(R.id.tv_nodata);
		
		adapter = new CardAdapter(this);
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
		//item长按
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,final int position,
					long id) {
				// Captured before the dialog opens, so the task deletes the card that was
				// long-pressed.
				final CardInfo data =  adapter.getItem(position);
				CustomDialogUtil.showCustomDialog(CardListActivity.this, R.string.title_prompt,
						R.string.msg_delete_prompt, R.string.text_apply_submit,
						R.string.dialog_button_cancel,
						new ConfirmDialogListener() {
							
							@Override
							public void onPositive(DialogInterface dialog) {
								// The dialog is closed right after the delete task starts.
								new RemoveCardTask(CardListActivity.this,data).execute();
								dialog.dismiss();
							}
							
							@Override
							public void onNegative(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
				// Returning true consumes the long press, so no click is also delivered for it.
				return true;
			}
		});
	}

	/**
	 * 刷新数据
	 */
	private void refreshData() {
		// Nothing here sets avgpage, so the page size is whatever RefreshInfo starts with; only
		// the refresh flag differs from getMoreData.
		refreshInfo.refresh = true;
		new GetCardListTask(this, listView, refreshInfo, adapter).execute();
	}

	/**
	 * 获取更多数据
	 */
	private void getMoreData() {
		refreshInfo.refresh = false;
		new GetCardListTask(this, listView, refreshInfo, adapter).execute();
	}

	@Override
	protected void initData() {
		refreshData();
	}

	/**加载银行卡列表**/
	class GetCardListTask extends BaseListAsyncTask<CardInfo> {

		public GetCardListTask(Context context, PullToRefreshListView listView,
				RefreshInfo listRefresh,BaseListAdapter adapter) {
			super(context, listView, listRefresh,adapter);
		}

		@Override
		public List<CardInfo> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {

			// page and getAvgpage() come from the shared refreshInfo, read after refreshData or
			// getMoreData has set the flag.
			return ((FyApplication)mApplication).getApi().getCardList(refreshInfo.page, refreshInfo.getAvgpage());
		}
		
		@Override
		protected void onAfterRefresh(List<CardInfo> infos) {
			super.onAfterRefresh(infos);
			// A null or empty batch shows the no-data layout with the no-card text; otherwise the
			// layout is hidden.
			if (infos == null || infos.isEmpty()) {
				showNodataView();
			} else {
				nodata_layout.setVisibility(View.GONE);
			}
		}
	}
	
	BroadcastReceiver refreshDataReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with the refresh action reloads the list through refreshData, as a
			// header pull would.
			refreshData();
		}
	};
	
	class RemoveCardTask extends FYAsyncTask<CommonResultInfo>{

		private CardInfo data;
		
		public RemoveCardTask(Context context, CardInfo data) {
			super(context, R.string.msg_delete_loading);
			this.data = data;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			if (result != null) {
				// Only result 1 removes the row; the server message is shown either way, and a
				// null result shows the generic request error.
				if ( 1 == result.getResult()) {
					// List.remove(Object) matches by CardInfo.equals, so the captured item is
					// taken out of the adapter's list before the redraw.
					adapter.getList().remove(data);
					adapter.notifyDataSetChanged();
					// Deleting the last card shows the no-data layout without waiting for a
					// reload.
					if(adapter.isEmpty()){
						nodata_layout.setVisibility(View.VISIBLE);
					}
				}
				ActivityUtil.showToast(context,result.getMsg());
			} else {
				ActivityUtil.showToast(context, R.string.text_http_request_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Deletes by the id of the card captured at long-press time.
			return ((FyApplication)mApplication).getApi().delCard(data.getId());
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in preparedCreate; the receiver belongs to this activity and
		// must be released with it.
		unregisterReceiver(refreshDataReceiver);
	}
	
	private void showNodataView() {
		// Called by GetCardListTask when a refresh returns no cards; it sets the text as well as
		// the visibility.
		nodata_layout.setVisibility(View.VISIBLE);
		nodataTextView.setText(R.string.text_no_card);
	}
}
