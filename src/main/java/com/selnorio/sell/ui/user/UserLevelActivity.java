/*
 * Shows the login user's credit grade and points, plus a paged list of credit records filtered by
 * rating. The header and the radio labels come from user.getCreditinfo(). The list comes from
 * GetCreditInfoTask, which reads the current type and the shared refreshInfo when it runs. A
 * filter change or pull-down starts a refresh, and the footer pull loads more. The no-data view is
 * toggled after each refresh according to whether the returned list is empty.
 */
package com.selnorio.sell.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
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
import com.selnorio.sell.model.CreditInfo;
import com.selnorio.sell.model.User;
import com.selnorio.sell.ui.user.adapter.UserCreditAdapter;
import com.selnorio.sell.ui.web.CommonWebActivity;

import java.util.List;

public class UserLevelActivity extends BaseCommonActivity {
	private HeadNavigateView head_view;
	private TextView tv_level;
	private TextView tv_level_point;
	private TextView nodataTextView;
	private View nodata_layout;
	private RadioGroup radioGroup;
	private PullToRefreshListView listView;
	private UserCreditAdapter adapter;

	/**
	 * Shared by every GetCreditInfoTask. Its refresh flag and page tell the task whether to
	 * replace the list or add a page.
	 */
	private RefreshInfo refreshInfo = new RefreshInfo();
	// all -2, bad -1, middle 0, good 1
	private int type = -2;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_user_level);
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
		// Opens the credit rules page in CommonWebActivity with sharing and the toolbar turned
		// off.
		head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserLevelActivity.this,
						CommonWebActivity.class);
				intent.putExtra(CommonWebActivity.INTENT_TITLE, "信用规则");
				intent.putExtra(CommonWebActivity.INTENT_URL,
						"http://www.house-agency.example/index.php?m=touch&c=rule&a=credit");
				intent.putExtra(CommonWebActivity.INTENT_NO_SHARE, true);
				intent.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR, true);
				startActivity(intent);

			}
		});
		tv_level = (TextView) findViewById(R.id.tv_level);
		tv_level_point = (TextView) findViewById(R.id.tv_level_point);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each case sets type before refreshData because the task reads type when
						// it fetches, not when it is built. An unknown id changes nothing.
						switch (checkedId) {
						case R.id.radioTypeAll:
							type = -2;
							refreshData();
							break;
						case R.id.radioTypeGood:
							type = 1;
							refreshData();
							break;
						case R.id.radioTypeMiddle:
							type = 0;
							refreshData();
							break;
						case R.id.radioTypeBad:
							type = -1;
							refreshData();
							break;
						}
					}
				});
		listView = (PullToRefreshListView) findViewById(R.id.list);
		nodata_layout = findViewById(R.id.nodata_layout);
		nodataTextView = (TextView) nodata_layout.findViewById(R.id.tv_nodata);
		adapter = new UserCreditAdapter(this);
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
	}

	@Override
	protected void initData() {

		User user = ((FyApplication) mApplication).getLoginUser();

		tv_level.setText(String.valueOf(user.getCreditinfo().getCreditgrade()));
		tv_level_point.setText(String.valueOf(user.getCreditinfo()
				.getCreditnum()));

		// The "all" count is the sum of the three ratings, not the list size. For example, 5
		// positive, 2 neutral and 1 negative give "全部(8)".
		int all = user.getCreditinfo().getPositive()
				+ user.getCreditinfo().getNeutral()
				+ user.getCreditinfo().getNegative();
		((RadioButton) findViewById(R.id.radioTypeAll)).setText("全部(" + all
				+ ")");
		((RadioButton) findViewById(R.id.radioTypeGood)).setText("好评("
				+ user.getCreditinfo().getPositive() + ")");
		((RadioButton) findViewById(R.id.radioTypeMiddle)).setText("中评("
				+ user.getCreditinfo().getNeutral() + ")");
		((RadioButton) findViewById(R.id.radioTypeBad)).setText("差评("
				+ user.getCreditinfo().getNegative() + ")");

		// First load uses type -2, the "all" filter.
		refreshData();
	}

	private void refreshData() {
		// refreshData and getMoreData differ only in this flag, which the list task reads from the
		// shared refreshInfo.
		refreshInfo.refresh = true;
		new GetCreditInfoTask(this, listView, refreshInfo, adapter).execute();
	}

	private void getMoreData() {
		refreshInfo.refresh = false;
		new GetCreditInfoTask(this, listView, refreshInfo, adapter).execute();
	}

	private void showNodataView() {
		nodata_layout.setVisibility(View.VISIBLE);
		// Only called from onAfterRefresh. It is hidden again by the next refresh that returns
		// rows.
		nodataTextView.setText(R.string.text_no_credit);
	}

	class GetCreditInfoTask extends BaseListAsyncTask<CreditInfo> {

		public GetCreditInfoTask(Context context,
				PullToRefreshListView listView, RefreshInfo listRefresh,
				BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		}

		@Override
		public List<CreditInfo> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Page size comes from refreshInfo.getAvgpage(), and page from the same object, so
			// both follow the shared paging state.
			return ((FyApplication) mApplication).getApi()
					.getCreditList(UserLevelActivity.this.type,
							UserLevelActivity.this.refreshInfo.page,
							UserLevelActivity.this.refreshInfo.getAvgpage());
		}

		@Override
		protected void onAfterRefresh(List<CreditInfo> v) {
			// The base class handles the list first. The empty check then decides whether the
			// no-data view covers it, treating null the same as an empty list.
			super.onAfterRefresh(v);
			if (v == null || v.isEmpty()) {
				showNodataView();
			} else {
				nodata_layout.setVisibility(View.GONE);
			}
		}

	}

}
