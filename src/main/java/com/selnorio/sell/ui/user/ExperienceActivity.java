/*
 * Shows the user's experience entries in a pull-to-refresh list that is loaded page by page from
 * the app API. The header's right button and each row tap open EditExperienceActivity, and a long
 * press deletes an entry after a confirm dialog. refreshData and getMoreData share one
 * RefreshInfo: each sets its refresh flag and then starts a GetExperienceListTask, which reads
 * page and page size from that same object. A broadcast receiver is registered in preparedCreate
 * and unregistered in onDestroy. It either drops a removed entry from the adapter or reloads the
 * list. Empty or failed loads show nodata_layout.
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
import com.selnorio.sell.model.ExperienceInfo;
import com.selnorio.sell.task.FYAsyncTask;
import com.selnorio.sell.tools.CustomDialogUtil;
import com.selnorio.sell.ui.im.adapter.UserExperienceAdapter;

import java.io.Serializable;
import java.util.List;

public class ExperienceActivity extends BaseCommonActivity {

	/**
	 * Holds the activity itself, set in preparedCreate. It is used for intents, the adapter, the
	 * tasks and the dialogs.
	 */
	private Context context;

	private HeadNavigateView head_view;

	private PullToRefreshListView listView;
	private UserExperienceAdapter adapter;
	/**
	 * Paging state shared by every list task. initData sets the page size to 20, and the refresh
	 * flag is set again before each task is built.
	 */
	private RefreshInfo refreshInfo = new RefreshInfo();

	private View nodata_layout;

	private TextView nodataTextView;

	private FyApplication mApp;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_experience);
		context = ExperienceActivity.this;
		// The receiver field is set when the activity is constructed, so it is already non-null
		// here. This registration must stay paired with the unregisterReceiver call in onDestroy.
		registerReceiver(
				receiver,
				new IntentFilter(
						"com.selnorio.action.refresh_experience.sell"));
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						EditExperienceActivity.class);
				startActivity(intent);
			}
		});
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		listView = (PullToRefreshListView) findViewById(R.id.list);
		nodata_layout = findViewById(R.id.nodata_layout);
		// The no-data text is looked up inside nodata_layout, so showNodataView only changes text
		// in that panel.
		nodataTextView = (TextView) nodata_layout.findViewById(R.id.tv_nodata);

		adapter = new UserExperienceAdapter(context);
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(longClickListener);
	}

	@Override
	protected void initData() {
		mApp = (FyApplication) mApplication;
		refreshInfo.setAvgpage(20);
		// The first load happens only after the page size is set, so the very first request
		// already asks for 20 items.
		refreshData();
	}

	private void refreshData() {
		// Sets the shared flag to true before building the task, so the task sees a reload.
		// getMoreData sets it to false for the footer path.
		refreshInfo.refresh = true;
		new GetExperienceListTask(context, listView, refreshInfo, adapter)
				.execute();
	}

	private void getMoreData() {
		refreshInfo.refresh = false;
		new GetExperienceListTask(context, listView, refreshInfo, adapter)
				.execute();
	}

	@Override
	protected void clean() {
		if (adapter != null) {
			adapter.clear();
		}
	}

	private void showNodataView() {
		nodataTextView.setText(R.string.text_no_experience);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy, matching the registration in preparedCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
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

	class GetExperienceListTask extends BaseListAsyncTask<ExperienceInfo> {

		public GetExperienceListTask(Context context,
				PullToRefreshListView listView, RefreshInfo listRefresh,
				BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		}

		@Override
		public List<ExperienceInfo> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Reads page and page size from the activity's refreshInfo. This is the same object
			// passed to super as listRefresh, so it reflects the base task's paging.
			return ((FyApplication) mApplication).getApi()
					.getExperienceList(ExperienceActivity.this.refreshInfo.page,
							ExperienceActivity.this.refreshInfo.getAvgpage());
		}

		@Override
		protected void onAfterRefresh(List<ExperienceInfo> experiences) {
			super.onAfterRefresh(experiences);
			// A null or empty page shows the no-data panel with its text. Any non-empty page hides
			// it.
			if (experiences == null || experiences.isEmpty()) {
				nodata_layout.setVisibility(View.VISIBLE);
				showNodataView();
			} else {
				nodata_layout.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onNetworkUnavailable() {
			super.onNetworkUnavailable();
			// On a network failure, rows that are already loaded stay visible. The no-data panel
			// appears only when the adapter holds nothing.
			if (ExperienceActivity.this.adapter.getCount() > 0) {
				nodata_layout.setVisibility(View.GONE);
			} else {
				nodata_layout.setVisibility(View.VISIBLE);
				showNodataView();
			}
		}

		@Override
		protected void onHttpRequestError() {
			super.onHttpRequestError();
			// Same rule for HTTP errors: the panel is shown only if the list is empty.
			if (ExperienceActivity.this.adapter.getCount() > 0) {
				nodata_layout.setVisibility(View.GONE);
			} else {
				nodata_layout.setVisibility(View.VISIBLE);
				showNodataView();
			}
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(context, EditExperienceActivity.class);
			// Passes the tapped entry as the "experience" extra. The header button opens the same
			// screen without this extra.
			intent.putExtra("experience",
					(Serializable) adapter.getItem(position));
			startActivity(intent);
		}
	};

	private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int pos, long id) {
			// Declared final so the dialog callback below can capture it.
			final ExperienceInfo bean = adapter.getItem(pos);
			CustomDialogUtil.showCustomDialog(context, R.string.title_prompt,
					R.string.msg_delete_prompt,
					R.string.text_apply_submit,
					R.string.dialog_button_cancel,
					new ConfirmDialogListener() {

						@Override
						public void onPositive(DialogInterface dialog) {
							// Deletion starts only on the positive button. The dialog is dismissed
							// right after the task is launched.
							new RemoveExperienceTask(context, bean).execute();
							dialog.dismiss();
						}

						@Override
						public void onNegative(DialogInterface dialog) {
							dialog.dismiss();
						}
					});
			// Returning true consumes the long press, so the item click listener does not also
			// fire.
			return true;
		}
	};

	// Removes the given item locally on "remove", otherwise reloads the list
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent, any type other than "remove", or a "remove" with no entry attached
			// all fall through to a full reload.
			if (intent != null) {
				String type = intent.getStringExtra("type");
				ExperienceInfo bean = (ExperienceInfo) intent
						.getSerializableExtra("experience");
				if ("remove".equals(type) && bean != null) {
					// List.remove(Object) matches by equals. The deserialized entry is a different
					// instance, so it is removed only if ExperienceInfo equality matches it.
					adapter.getList().remove(bean);
					adapter.notifyDataSetChanged();
					if (adapter.isEmpty()) {
						nodata_layout.setVisibility(View.VISIBLE);
					}
				} else {
					refreshData();
				}
			} else {
				refreshData();
			}
		}
	};

	class RemoveExperienceTask extends FYAsyncTask<CommonResultInfo> {

		private ExperienceInfo bean;

		public RemoveExperienceTask(Context context, ExperienceInfo bean) {
			super(context, R.string.msg_delete_loading);
			this.bean = bean;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			if (result != null) {
				// A result of 1 removes the entry locally without reloading. The server message is
				// toasted whether or not it succeeded.
				if (1 == result.getResult()) {
					ExperienceActivity.this.adapter.getList().remove(bean);
					ExperienceActivity.this.adapter.notifyDataSetChanged();
					if (ExperienceActivity.this.adapter.isEmpty()) {
						nodata_layout.setVisibility(View.VISIBLE);
					}
				}
				ActivityUtil.showToast(context, result.getMsg());
			} else {
				// A null result shows the generic request-error toast, and the list is left
				// unchanged.
				ActivityUtil.showToast(context,
						R.string.text_http_request_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Deletes on the server by the entry's id.
			return ExperienceActivity.this.mApp.getApi().removeExperience(bean.getId());
		}
	}
}
