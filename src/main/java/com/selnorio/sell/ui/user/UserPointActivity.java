/*
 * Shows the logged-in user's points: two header totals from the stored login user and a
 * pull-to-refresh list of Point records loaded by GetPointListTask. The type field holds the
 * filter code picked in the radio group and is sent unchanged to getPointList, so its values must
 * match what the API accepts. refreshData and getMoreData share one RefreshInfo and set its
 * refresh flag before each task starts. The header's right button opens a rules page in
 * CommonWebActivity.
 */
package com.selnorio.sell.ui.user;

import android.content.Context;
import android.content.Intent;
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
import com.selnorio.sell.model.Point;
import com.selnorio.sell.model.User;
import com.selnorio.sell.ui.user.adapter.UserPointAdapter;
import com.selnorio.sell.ui.web.CommonWebActivity;

import java.util.List;

/**
 * 积分
 */
public class UserPointActivity extends BaseCommonActivity {
	private PullToRefreshListView listView;
	private UserPointAdapter adapter;
	private RefreshInfo refreshInfo = new RefreshInfo();

	private TextView tv_allpoint;
	private TextView tv_time_point;

	private View nodata_layout;
	private TextView nodataTextView;
	private RadioGroup radioGroup;
	// -1: 全部, 1: 收入, 2: 支出
	private int type = -1;
	private HeadNavigateView head_view;

	@Override
	protected void preparedCreate(Bundle bundle) {
		setContentView(R.layout.activity_user_point);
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
		// Opens the rules page under the title "积分规则" and hides that screen's toolbar through
		// INTENT_NO_TOOLBAR.
		head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserPointActivity.this,
						CommonWebActivity.class);
				intent.putExtra(CommonWebActivity.INTENT_TITLE, "积分规则");
				intent.putExtra(CommonWebActivity.INTENT_URL,
						"http://www.housing-app.example/index.php?m=touch&c=rule&a=point");
				intent.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR, true);
				startActivity(intent);
			}
		});
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// No adapter mode is changed here, unlike the money screen. Only the
						// request filter differs between the three choices, and each choice
						// triggers a refresh.
						switch (checkedId) {
						case R.id.radioTypeAll:
							type = -1;
							refreshData();
							break;
						case R.id.radioTypeIn:
							type = 1;
							refreshData();
							break;
						case R.id.radioTypeOut:
							type = 2;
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
		adapter = new UserPointAdapter(this);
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
		tv_allpoint = (TextView) findViewById(R.id.tv_allpoint);
		tv_time_point = (TextView) findViewById(R.id.tv_time_point);

		// Both totals are read once from the stored login user; list loads do not update them.
		User user = ((FyApplication) mApplication).getLoginUser();
		tv_allpoint.setText(user.getPointinfo().getTotalusablepoint() + "");
		tv_time_point.setText(user.getPointinfo().getTotaloverpoint() + "");
	}

	private void refreshData() {
		// The flag must be set before the task is built, because the task holds this same
		// RefreshInfo object.
		refreshInfo.refresh = true;
		new GetPointListTask(this, listView, refreshInfo, adapter).execute();
	}

	private void getMoreData() {
		refreshInfo.refresh = false;
		new GetPointListTask(this, listView, refreshInfo, adapter).execute();
	}

	@Override
	protected void initData() {
		refreshData();
	}

	class GetPointListTask extends BaseListAsyncTask<Point> {

		public GetPointListTask(Context context, PullToRefreshListView listView,
				RefreshInfo listRefresh, BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		}

		@Override
		public List<Point> onDoInBackgroup() throws NetworkUnavailableException,
				HtppApiException, HttpParseException {
			// type is passed directly, so -1, 1 or 2 reaches the API together with the shared page
			// and page size.
			return ((FyApplication) mApplication).getApi()
					.getPointList(type,refreshInfo.page, refreshInfo.getAvgpage());
		}

		@Override
		protected void onAfterRefresh(List<Point> v) {
			super.onAfterRefresh(v);
			// Hides the empty view only when this load returned records; a null or empty result
			// shows it.
			if (v != null && !v.isEmpty()) {
				nodata_layout.setVisibility(View.GONE);
			} else {
				showNodataView();
			}
		}

	}

	private void showNodataView() {
		nodata_layout.setVisibility(View.VISIBLE);
		// Only the expense filter gets its own literal message, while all and income share the
		// text_no_point resource.
		if (type == 2) {
			nodataTextView.setText("您还没有任何积分支出哦!");
		} else {
			nodataTextView.setText(R.string.text_no_point);
		}
	}

}
