/*
 * Shows the user's invite code and a paged list of team members. initData reads the logged-in
 * user's code, shows it underlined and copies it to the clipboard on tap. It then wires btn_shensu
 * through ShareOperation with an invite text containing the code, and loads the first page.
 * GetTeamTask fetches pages using the shared RefreshInfo; after a refresh it shows either the
 * member label or the no-team view. The right header button opens the team rules page in
 * CommonWebActivity with the no-share and no-toolbar extras set.
 */
package com.selnorio.sell.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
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
import com.selnorio.sell.model.TeamModel;
import com.selnorio.sell.model.User;
import com.selnorio.sell.ui.user.adapter.TeamAdapter;
import com.selnorio.sell.ui.util.ShareOperation;
import com.selnorio.sell.ui.web.CommonWebActivity;

import java.util.List;

public class TeamActivity extends BaseCommonActivity {
	private HeadNavigateView head_view;
	private RefreshInfo refreshInfo = new RefreshInfo();
	private TextView tv_code;
	private PullToRefreshListView listView;
	private TeamAdapter adapter;
	private View noDataView;
	private Button btn_shensu;
	/**
	 * Visible only while the loaded list has entries; otherwise it is hidden and noDataView is
	 * shown instead.
	 */
	private TextView tv_team_label;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_team);
	}

	@Override
	protected void initView() {

		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TeamActivity.this.finish();
			}
		});
		btn_shensu=(Button)findViewById(R.id.btn_shensu);
		head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TeamActivity.this, CommonWebActivity.class);
				intent.putExtra(CommonWebActivity.INTENT_TITLE, "团队规则");
				intent.putExtra(CommonWebActivity.INTENT_URL, "http://www.sell-app.example/index.php?m=touch&c=rule&a=team");
				intent.putExtra(CommonWebActivity.INTENT_NO_SHARE, true);
				intent.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR, true);
				startActivity(intent);
			}
		});
		tv_code = (TextView) findViewById(R.id.tv_code);
		listView = (PullToRefreshListView) findViewById(R.id.list);
		adapter = new TeamAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onHeaderRefresh() {
				refreshData();
			}

			@Override
			public void onFooterRefresh() {
				getMoreData();
			}
		});
		noDataView=findViewById(R.id.nodata_layout);
		TextView tv_nodata=(TextView)noDataView.findViewById(R.id.tv_nodata);
		// The no-data text is set once here; GetTeamTask only toggles visibility.
		tv_nodata.setText(R.string.text_no_team);
		tv_team_label=(TextView)findViewById(R.id.tv_team_label);
	}

	@Override
	protected void initData() {
		User user = ((FyApplication) mApplication).getLoginUser();
		// Requires a logged-in user, as the result is dereferenced without a check. The code is
		// kept final so the click listener can copy the same value later.
		final String code=user.getU_reccode();
		tv_code.setText(code);
		tv_code.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_code.getPaint().setAntiAlias(true);
		tv_code.setOnClickListener(new View.OnClickListener() {
			
			// android.text.ClipboardManager is the deprecated clipboard class, hence the
			// suppressed warning; setText replaces the clipboard content with the code.
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(code);
				showToast("邀请码已经复制到粘贴板中..");
			}
		});
		// The share text embeds the same invite code, and btn_shensu is the view handed to
		// ShareOperation for the share action.
		ShareOperation.shareMessage(this, findViewById(android.R.id.content), "邀请房呀团队新成员", "钱多事少离家近，用房呀APP卖房吧，佣金最高100%哦。邀请码：" + user.getU_reccode(), "",
				"http://www.sell-app.example/index.php?m=touch&c=rule&a=team", btn_shensu, mApplication, null);
		
		// The first page is requested only after the code view and share button are set up.
		refreshData();

	}

	private void refreshData() {
		// true here asks for a refresh, and false in getMoreData asks for the next page; both
		// flags go on the single shared RefreshInfo.
		refreshInfo.refresh = true;
		new GetTeamTask(this, listView, refreshInfo, adapter).execute();
	}

	private void getMoreData() {
		refreshInfo.refresh = false;
		new GetTeamTask(this, listView, refreshInfo, adapter).execute();
	}

	private class GetTeamTask extends BaseListAsyncTask<TeamModel> {

		public GetTeamTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh,
				BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		}

		@Override
		public List<TeamModel> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Page and page size come from the outer refreshInfo, the same object the base
			// receives as listRefresh.
			return ((FyApplication) mApplication).getApi().getTeamList(refreshInfo.page,
					refreshInfo.getAvgpage());
		}

		@Override
		protected void onAfterRefresh(List<TeamModel> v) {
			// The base handling runs first. Then a null or empty list shows noDataView and hides
			// tv_team_label, while any entries do the reverse.
			super.onAfterRefresh(v);
			if (v != null && !v.isEmpty()) {
				noDataView.setVisibility(View.GONE);
				tv_team_label.setVisibility(View.VISIBLE);
			} else {
				noDataView.setVisibility(View.VISIBLE);
				tv_team_label.setVisibility(View.GONE);
			}
		}
	}

}
