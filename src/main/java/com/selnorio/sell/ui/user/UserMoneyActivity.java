/*
 * Shows the logged-in user's earnings: two header totals taken from the stored login user, and a
 * pull-to-refresh list of Money records loaded by GetMoneyListTask. A radio group picks one of
 * three modes and stores it in type. onDoInBackgroup reads type to choose the API call, and
 * showNodataView reads it to choose the empty message. refreshData and getMoreData share one
 * RefreshInfo and set its refresh flag before each task starts. initData triggers the first load
 * after initView has wired the views.
 */
package com.selnorio.sell.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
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
import com.selnorio.sell.model.Money;
import com.selnorio.sell.model.User;
import com.selnorio.sell.ui.user.adapter.UserMoneyAdapter;

import java.util.List;

public class UserMoneyActivity extends BaseCommonActivity {
	private PullToRefreshListView listView;
	private UserMoneyAdapter adapter;
	/**
	 * One instance is shared by every task this activity starts, so page state carries over
	 * between header and footer refreshes.
	 */
	private RefreshInfo refreshInfo = new RefreshInfo();

	private TextView tv_allmoney;
	private TextView tv_undone_money;

	private View nodata_layout;
	private TextView nodataTextView;
	private RadioGroup radioGroup;
	// 1: 全部, 2: 未完成, 3: 提现
	private int type = UserMoneyAdapter.TYPE_ALL;
	private HeadNavigateView head_view;

	@Override
	protected void preparedCreate(Bundle bundle) {
		setContentView(R.layout.activity_user_money);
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
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each branch sets the field and the adapter's type together so the
						// request and the adapter agree, then starts a refresh. The adapter is
						// only assigned further down in initView, so this relies on no check
						// change firing before then.
						switch (checkedId) {
						case R.id.radioTypeAll:
							type = UserMoneyAdapter.TYPE_ALL;
							adapter.setType(type);
							refreshData();
							break;
						case R.id.radioTypeUndone:
							type = UserMoneyAdapter.TYPE_UNDONE;
							adapter.setType(type);
							refreshData();
							break;
						case R.id.radioTypeCash://提现
							type = UserMoneyAdapter.TYPE_CASH;
							adapter.setType(type);
							refreshData();
							break;
						default:
							break;
						}
					}

				});

		listView = (PullToRefreshListView) findViewById(R.id.list);

		nodata_layout = findViewById(R.id.nodata_layout);
		nodataTextView = (TextView) nodata_layout.findViewById(R.id.tv_nodata);
		adapter = new UserMoneyAdapter(this);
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
		tv_allmoney = (TextView) findViewById(R.id.tv_allmoney);
		tv_undone_money = (TextView) findViewById(R.id.tv_undone_money);

		User user = ((FyApplication) mApplication).getLoginUser();
		// The balance shown is salary earned minus total cashed out. For example, 500 earned and
		// 120 cashed gives "380元". Header values are read once here, so list loads do not update
		// them.
		int salary = user.getSalaryinfo().getGetsalary()-user.getCashinfo().getTotalcash();
		tv_allmoney.setText(salary + "元");
		tv_undone_money.setText(user.getSalaryinfo().getWaitsalary() + "元");
	}

	private void refreshData() {
		// The flag must be set before the task is built, because the task receives this same
		// RefreshInfo object.
		refreshInfo.refresh = true;
		new GetMoneyListTask(this, listView, refreshInfo, adapter).execute();
	}

	private void getMoreData() {
		refreshInfo.refresh = false;
		new GetMoneyListTask(this, listView, refreshInfo, adapter).execute();
	}

	@Override
	protected void initData() {
		refreshData();
	}

	class GetMoneyListTask extends BaseListAsyncTask<Money> {

		public GetMoneyListTask(Context context, PullToRefreshListView listView,
				RefreshInfo listRefresh, BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		}

		@Override
		public List<Money> onDoInBackgroup() throws NetworkUnavailableException,
				HtppApiException, HttpParseException {
			// Maps the current mode to a request: all calls getMoneyList with -1, undone calls
			// getMoneyList with 1, and cash calls getCashList with 3, each with the shared page
			// and page size. Any other type returns null, which onAfterRefresh handles like an
			// empty result.
			if (type == UserMoneyAdapter.TYPE_ALL) {
				return ((FyApplication) mApplication).getApi()
						.getMoneyList(-1, refreshInfo.page, refreshInfo.getAvgpage());
			} else if (type == UserMoneyAdapter.TYPE_UNDONE) {
				return ((FyApplication) mApplication).getApi()
						.getMoneyList(1, refreshInfo.page, refreshInfo.getAvgpage());
			}else if(type == UserMoneyAdapter.TYPE_CASH){
				return ((FyApplication) mApplication).getApi()
						.getCashList(3, refreshInfo.page, refreshInfo.getAvgpage());
			}
			return null;
		}

		@Override
		protected void onAfterRefresh(List<Money> v) {
			super.onAfterRefresh(v);
			// Hides the empty view only when this load returned records; a null or empty result
			// shows it.
			if (v != null && !v.isEmpty()) {
				nodata_layout.setVisibility(View.GONE);
			}else{
				showNodataView();
			}
		}

	}

	/**
	 * Cash mode gets its own literal message, while the other modes share the text_no_money
	 * resource.
	 */
	private void showNodataView() {
		nodata_layout.setVisibility(View.VISIBLE);
		if (type == UserMoneyAdapter.TYPE_CASH) {
			nodataTextView.setText("您还没有任何提现记录哦!");
		} else {
			nodataTextView.setText(R.string.text_no_money);
		}
	}

}
