/*
 * Lists one customer's log entries in a paged pull-to-refresh list. Pulling the header reloads the
 * list and pulling the footer loads more; both run GetDailyListTask with the shared refreshInfo.
 * Tapping an entry opens DailyDetailActivity and the header's right button opens
 * AddOrEditDailyActivity, both with the customer. A long press asks for confirmation, then
 * RemoveDailyTask deletes the entry and drops it from the adapter. A broadcast receiver,
 * registered at create and unregistered in onDestroy, reloads the list after the editor saves.
 */
package com.selnorio.sell.ui.daily;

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
import com.selnorio.sell.model.Client;
import com.selnorio.sell.model.LogData;
import com.selnorio.sell.task.FYAsyncTask;
import com.selnorio.sell.tools.CustomDialogUtil;
import com.selnorio.sell.ui.daily.adapter.DailyListAdapter;

import java.util.List;

/**
 * 
 * @Description: 日志列表
 */
public class DailyListActivity extends BaseCommonActivity {

	private HeadNavigateView head_view;
	private PullToRefreshListView listView;
	private View nodata_layout;
	private DailyListAdapter adapter;
	/**
	 * Shared by every list task: its refresh flag is set just before each task starts, and its
	 * page and getAvgpage() values go into the request.
	 */
	private RefreshInfo refreshInfo = new RefreshInfo();

	private TextView nodataTextView;
	
	public static final String INTENT_CUSTOMER = "customer";
    private Client customer;

    @Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_daily_list);
		// The action string matches the one AddOrEditDailyActivity broadcasts after a successful
		// save. The receiver field already exists here because field initializers run before any
		// method.
		registerReceiver(refreshReceiver, new IntentFilter("com.selnorio.action.refresh_daily_list.sell"));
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
				Intent intent = new Intent(DailyListActivity.this, AddOrEditDailyActivity.class);
                // The editor dereferences this customer when saving, so it must be non-null here.
                intent.putExtra(INTENT_CUSTOMER, customer);
				startActivity(intent);
			}
		});

		listView = (PullToRefreshListView) findViewById(R.id.list);
		nodata_layout = findViewById(R.id.nodata_layout);
		nodataTextView = (TextView) nodata_layout.findViewById(R.id.tv_nodata);

		adapter = new DailyListAdapter(this);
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(DailyListActivity.this,
						DailyDetailActivity.class);
				// DailyDetailActivity reads it back with getSerializableExtra as LogData.
				intent.putExtra(DailyDetailActivity.INTENT_DATA,
						adapter.getItem(position));
                intent.putExtra(INTENT_CUSTOMER, customer);
				startActivity(intent);
			}

		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Declared final so the dialog listener can use it; the same object is later
				// removed from the adapter's list.
				final LogData logData = adapter.getItem(position);
                CustomDialogUtil.showCustomDialog(DailyListActivity.this,
                        R.string.title_prompt, R.string.msg_delete_prompt,
                        R.string.text_apply_submit, R.string.dialog_button_cancel,
                        new ConfirmDialogListener() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                new RemoveDailyTask(DailyListActivity.this, logData).execute();
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
				// Returning true consumes the long press, so the item's normal click handling does
				// not also open the detail screen.
				return true;
			}
		});
	}

	/**
	 * Header pull, first load and the refresh broadcast all come here with refresh set to true.
	 */
	private void refreshData() {
		refreshInfo.refresh = true;
		new GetDailyListTask(this, listView, refreshInfo, adapter).execute();
	}

	/**
	 * Footer pull sets refresh to false before starting the same kind of task.
	 */
	private void getMoreData() {
		refreshInfo.refresh = false;
		new GetDailyListTask(this, listView, refreshInfo, adapter).execute();
	}

	@Override
	protected void initData() {
        // customer must be assigned before refreshData, because the task reads customer.getC_id()
        // for its request.
        customer = (Client) getIntent().getSerializableExtra(INTENT_CUSTOMER);
		refreshData();
	}

	private void showNodataView() {
		nodataTextView.setText(R.string.text_no_daily);
	}

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    class GetDailyListTask extends BaseListAsyncTask<LogData> {

		public GetDailyListTask(Context context,
				PullToRefreshListView listView, RefreshInfo listRefresh,
				BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		}

		@Override
		public List<LogData> onDoInBackgroup() throws NetworkUnavailableException,
				HtppApiException, HttpParseException {
			// The request uses the current page values from refreshInfo, which refreshData and
			// getMoreData prepare.
			return ((FyApplication) mApplication).getApi()
                    .getCustomerLog(customer.getC_id(), refreshInfo.page, refreshInfo.getAvgpage());
		}

		@Override
		protected void onAfterRefresh(List<LogData> v) {
			super.onAfterRefresh(v);
			// The choice depends only on this fetch's result: a null or empty list shows the
			// no-data view with its text.
			if (v != null && !v.isEmpty()) {
				nodata_layout.setVisibility(View.GONE);
			} else {
				nodata_layout.setVisibility(View.VISIBLE);
				showNodataView();
			}
		}

		@Override
		protected void onNetworkUnavailable() {
			super.onNetworkUnavailable();
			// On a failure the adapter's current count decides instead, so rows already loaded
			// stay visible and the empty view appears only when nothing is shown.
			if (adapter.getCount() > 0) {
				nodata_layout.setVisibility(View.GONE);
			} else {
				nodata_layout.setVisibility(View.VISIBLE);
				showNodataView();
			}
		}

		@Override
		protected void onHttpRequestError() {
			super.onHttpRequestError();
			if (adapter.getCount() > 0) {
				nodata_layout.setVisibility(View.GONE);
			} else {
				nodata_layout.setVisibility(View.VISIBLE);
				showNodataView();
			}
		}

	}

    class RemoveDailyTask extends FYAsyncTask<CommonResultInfo> {
        private LogData logData;

        public RemoveDailyTask(Context context, LogData logData) {
            super(context, R.string.msg_delete_loading);
            this.logData = logData;
        }

        @Override
        public void onAfterDoInBackgroup(CommonResultInfo r) {
            if (r != null) {
                if (1 == r.getResult()) {
                    // Removes locally only when the server reports 1, so a refused delete leaves
                    // the row in place.
                    adapter.getList().remove(logData);
                    adapter.notifyDataSetChanged();
                    if (adapter.isEmpty()){
                        nodata_layout.setVisibility(View.VISIBLE);
                    }
                }
                // The server's message is shown whether the delete succeeded or not.
                ActivityUtil.showToast(context, r.getMsg());
            } else {
                // A null response has no message, so a generic request-error string is shown.
                ActivityUtil.showToast(context, R.string.text_http_request_error);
            }
        }

        @Override
        public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException,
                HtppApiException, HttpParseException {
            // Deletion needs both the log id and the owning customer's id.
            return ((FyApplication) mApplication).getApi().delCustomerLog(logData.getId(),
                    customer.getC_id());
        }
    }



}
