/*
 * Searches the user's friends or groups by keyword, depending on an int extra: 1 for friends, 2
 * for groups, and 1 if the extra is absent. The screen switches between two panels. While the
 * input has focus, a history panel shows past keywords for this type; otherwise the result list
 * shows. Submitting a keyword saves it to app-level history, stores the trimmed text in keyWord,
 * and runs a background list task that queries the API with it. That task's completion and error
 * hooks show or hide the no-data view, and tapping a result opens a profile, a group chat or a
 * group detail page.
 */
package com.selnorio.sell.ui.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.adapter.BaseListAdapter;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.task.BaseListAsyncTask;
import cn.rick.core.util.RefreshInfo;
import cn.rick.core.view.pulltorefresh.PullToRefreshBase;
import cn.rick.core.view.pulltorefresh.PullToRefreshListView;
import cn.rick.im.client.dto.GroupinfoDto;
import cn.rick.im.client.dto.IMInfoDto;
import cn.rick.im.client.dto.UserDto;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.SearchHistory;
import com.selnorio.sell.ui.im.adapter.FriendAdapter;
import com.selnorio.sell.ui.im.group.IMGroupHomeDetailActivity;
import com.selnorio.sell.ui.im.group.adapter.GroupListViewAdapter;
import com.selnorio.sell.ui.im.group.model.IMGroupInfo;
import com.selnorio.sell.ui.search.adapter.SearchHistoryAdapter;

import java.util.List;

public class IMFriendOrGroupSearchActivity extends BaseCommonActivity implements View.OnClickListener {

	public static final String INTENT_KEY_SEARCH_TYPE = "search_type";

	private FyApplication mApp;

	private View layout_headview;
	private View layout_houselist;
	private View layout_searchhistory;
	private EditText searchEditText;

	private PullToRefreshListView listView;
	private View noDataView;

	private ListView list_search_history;
	private View list_search_history_header;
	private View list_search_history_footer;
	private SearchHistoryAdapter searchHistoryAdapter;
	private ImageView clearView;
	private TextView bt_search;

	private FriendAdapter friendAdapter;
	private GroupListViewAdapter groupAdapter;

	/**
	 * 1 searches friends and 2 searches groups; any other value attaches no adapter and starts no
	 * task.
	 */
	private int search_type = 1;

	/**
	 * Written by search() just before refreshData, and read by the tasks' background methods, so
	 * it must be set before a task starts.
	 */
	private String keyWord;

	/**
	 * One instance is reused for every refresh; refreshData marks it as a refresh each time.
	 */
	private RefreshInfo refreshInfo = new RefreshInfo();

	@Override
	protected void preparedCreate(Bundle saveInstanceState) {

		setContentView(R.layout.activity_im_friend_search);
		mApp = (FyApplication) mApplication;

		search_type = getIntent().getIntExtra(INTENT_KEY_SEARCH_TYPE, 1);
	}

	@Override
	protected void initView() {
		findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		layout_headview = findViewById(R.id.layout_headview);
		layout_houselist = findViewById(R.id.layout_houselist);

		layout_searchhistory = findViewById(R.id.layout_searchhistory);
		list_search_history = (ListView) findViewById(R.id.list_search_history);

		listView = (PullToRefreshListView) findViewById(R.id.list);
		friendAdapter = new FriendAdapter(this);
		groupAdapter = new GroupListViewAdapter(this);

		// Only one adapter goes on the list, but both are created so the text watcher can clear
		// either without checking the type.
		if (search_type == 1) {
			listView.setAdapter(friendAdapter);
		} else if (search_type == 2) {
			listView.setAdapter(groupAdapter);
		}
		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (search_type == 1) {
					UserDto userDto = friendAdapter.getItem(position);
					Intent intent = new Intent(thisInstance, IMUserInfoActivity.class);
					// Appending "" turns the openid into the String extra the profile screen
					// reads.
					intent.putExtra("intent_fopenid", userDto.getOpenid() + "");
					startActivity(intent);
				} else if (search_type == 2) {
					IMGroupInfo group = groupAdapter.getItem(position);
					// Type 0 or 1 opens the group chat directly, using a GroupinfoDto copied from
					// the list item; any other type opens the group's detail page with the whole
					// item.
					if (group.getType() == 1 || group.getType() == 0) {
						GroupinfoDto groupinfo = new GroupinfoDto();
						groupinfo.setGroupid(Long.valueOf(group.getGroupid()));
						groupinfo.setGroupname(group.getGroupname());
						groupinfo.setFace(group.getFace());
						groupinfo.setType(group.getType());

						Intent intent = new Intent(thisInstance, IMActivity.class);
						intent.putExtra("INTENT_IM_INO", new IMInfoDto(true, null, groupinfo));
						startActivity(intent);
					} else {
						Intent intent = new Intent(thisInstance, IMGroupHomeDetailActivity.class);
						intent.putExtra("group", group);
						startActivity(intent);
					}
				}
			}
		});

		noDataView = findViewById(R.id.no_data);
		((TextView) noDataView.findViewById(R.id.tv_nodata)).setText(R.string.text_no_data);

		searchEditText = (EditText) findViewById(R.id.search_input);

		if (search_type == 1) {
			searchEditText.setHint(R.string.text_search_friend_key_hint);
		} else if (search_type == 2) {
			searchEditText.setHint(R.string.text_search_group_key_hint);
		}
		clearView = (ImageView) findViewById(R.id.clear);
		clearView.setOnClickListener(this);
		searchEditText.addTextChangedListener(textWatcher);

		// Focus drives the panel switch: gaining focus shows history, and losing it shows results.
		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showHistoryListView();
				} else {
					hideHistoryListView();
				}
			}
		});

		bt_search = (TextView) findViewById(R.id.bt_search);
		bt_search.setOnClickListener(this);

		searchHistoryAdapter = new SearchHistoryAdapter(this);
		list_search_history_header = LayoutInflater.from(this).inflate(R.layout.search_history_header, null);
		list_search_history_footer = LayoutInflater.from(this).inflate(R.layout.search_history_footer, null);
		list_search_history.addHeaderView(list_search_history_header);
		list_search_history.addFooterView(list_search_history_footer);
		list_search_history.setAdapter(searchHistoryAdapter);
		// Clears the stored history for this type only, then reloads the panel; the reload hides
		// this footer when nothing is left.
		list_search_history_footer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mApp.clearSearchHistory(search_type);
				showHistoryListView();
			}
		});
		list_search_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header view, so adapter indexes are shifted by one; for
				// example, a tap at position 3 reads history item 2.
				if (position > 0) {
					SearchHistory searchHistory = searchHistoryAdapter.getItem(position - 1);
					// Hiding the panel first makes the later setText skip the text watcher,
					// because the watcher only acts while history is visible.
					hideHistoryListView();
					if (searchHistory.getType() != 2) {
						searchEditText.setText(searchHistory.getKeyword());
						// Calls search() rather than doSearch(), so re-running a past keyword does
						// not add it to history again.
						search();
					}
				}
			}
		});
	}

	@Override
	protected void initData() {
	}

	/**
	 * 刷新列表
	 */
	private void refreshData() {
		// Sets avgpage to Integer.MAX_VALUE, and the group query also asks for page 1 with that
		// size, so each search loads a single page.
		refreshInfo.refresh = true;
		refreshInfo.setAvgpage(Integer.MAX_VALUE);
		if (search_type == 1) {
			new GetUserTask(this, listView, refreshInfo, friendAdapter).execute();
		} else if (search_type == 2) {
			new GetGroupTask(this, listView, refreshInfo, groupAdapter).execute();
		}

	}

	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onHeaderRefresh() {
			refreshData();
		}

		// Left empty: pulling up from the footer loads nothing more.
		@Override
		public void onFooterRefresh() {
		}
	};

	/**
	 * 输入框清空后,清除搜索结果
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only reacts while the history panel is visible. When the text is emptied there, the
			// clear icon hides, the button reads 取消, and both result lists are emptied.
			if (layout_searchhistory.getVisibility() == View.VISIBLE) {
				if (TextUtils.isEmpty(searchEditText.getText().toString())) {
					clearView.setVisibility(View.GONE);
					bt_search.setText("取消");
					friendAdapter.clear();
					groupAdapter.clear();
					friendAdapter.notifyDataSetChanged();
					groupAdapter.notifyDataSetChanged();
				} else {
					clearView.setVisibility(View.VISIBLE);
					bt_search.setText("搜索");
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear:
			searchEditText.setText("");
			break;

		// The button's label switches between 取消 and 搜索, but both call doSearch; with empty input
		// it only closes the history panel.
		case R.id.bt_search:
			doSearch();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取搜索输入的关键字
	 */
	private void doSearch() {
		// The panel closes even for an empty keyword; only non-empty text is saved to history and
		// searched.
		hideHistoryListView();
		String s = searchEditText.getText().toString();
		if (!TextUtils.isEmpty(s)) {
			SearchHistory sh = new SearchHistory(s);
			mApp.addSearchHistory(sh, search_type);
			search();
		}
	}

	/**
	 * Moves focus to the header so the input loses it. If the header takes focus, the input's
	 * focus listener calls this method again, which is harmless because every step repeats to the
	 * same state.
	 */
	public void hideHistoryListView() {
		clearView.setVisibility(View.GONE);
		bt_search.setVisibility(View.GONE);
		layout_houselist.setVisibility(View.VISIBLE);
		layout_searchhistory.setVisibility(View.GONE);
		layout_headview.requestFocus();
		hideKeyboard();
	}

	/**
	 * Reloads history from the app on every show, so entries added or cleared elsewhere appear.
	 * The clear-all footer is shown only when at least one entry exists.
	 */
	public void showHistoryListView() {
		String s = searchEditText.getText().toString();
		if (!TextUtils.isEmpty(s)) {
			clearView.setVisibility(View.VISIBLE);
		}
		bt_search.setVisibility(View.VISIBLE);
		layout_searchhistory.setVisibility(View.VISIBLE);
		layout_houselist.setVisibility(View.GONE);

		searchHistoryAdapter.clear();
		List<SearchHistory> searchHistory = mApp.getSearchHistory(search_type);
		searchHistoryAdapter.addAll(searchHistory);
		searchHistoryAdapter.notifyDataSetChanged();
		if (searchHistory.size() > 0) {
			list_search_history_footer.setVisibility(View.VISIBLE);
		} else {
			list_search_history_footer.setVisibility(View.GONE);
		}

	}

	/**
	 * 查询用户或群组
	 */
	private void search() {
		// Trimmed here for the query, while doSearch saves the untrimmed text to history.
		keyWord = searchEditText.getText().toString().trim();
		refreshData();
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the input method reports it is active for this window.
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏键盘
		}
	}

	/**
	 * Friend search task: the background step queries users by keyWord, and the hooks below set
	 * the no-data view after the base class handles the outcome.
	 */
	private class GetUserTask extends BaseListAsyncTask<UserDto> {

		public GetUserTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh,
				BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		}

		@Override
		public List<UserDto> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return mApp.getApi().getUserList(keyWord);
		}

		@Override
		protected void onAfterRefresh(List<UserDto> result) {
			// 刷新完成后 , 显示无信息
			super.onAfterRefresh(result);
			// A null or empty result shows the no-data view.
			if (result == null || result.isEmpty()) {
				noDataView.setVisibility(View.VISIBLE);
			} else {
				noDataView.setVisibility(View.GONE);
			}
		}

		@Override
		protected void commonDealError() {
			// 处理错误
			super.commonDealError();
			// On error, results already in the list stay visible, and the no-data view appears
			// only when the list is empty.
			if (friendAdapter.getCount() > 0) {
				noDataView.setVisibility(View.GONE);
			} else {
				noDataView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Group search task, the same as the friend task except for the API call and the adapter it
	 * checks on error.
	 */
	private class GetGroupTask extends BaseListAsyncTask<IMGroupInfo> {

		public GetGroupTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh,
				BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		}

		@Override
		public List<IMGroupInfo> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Asks for page 1 with Integer.MAX_VALUE as the size, matching the single-page setting
			// in refreshData.
			return mApp.getApi().getIMGroupList(keyWord, 1, Integer.MAX_VALUE);
		}

		@Override
		protected void onAfterRefresh(List<IMGroupInfo> result) {
			// 刷新完成后 , 显示无信息
			super.onAfterRefresh(result);
			if (result == null || result.isEmpty()) {
				noDataView.setVisibility(View.VISIBLE);
			} else {
				noDataView.setVisibility(View.GONE);
			}
		}

		@Override
		protected void commonDealError() {
			// 处理错误
			super.commonDealError();
			if (groupAdapter.getCount() > 0) {
				noDataView.setVisibility(View.GONE);
			} else {
				noDataView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press while history is visible only closes the panel and returns false
		// without calling super, so the activity stays open; key repeats are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (layout_searchhistory.getVisibility() == View.VISIBLE) {
				hideHistoryListView();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
