/*
 * A customer list screen: it loads pages of clients from the application API into a
 * pull-to-refresh list, filtered by a status chosen from a popup under the title and by a keyword
 * typed into the search box. Every reload goes through refreshData or getMoreData, which set
 * refreshInfo.refresh and start an HKClientTask. That task reads the shared fields keyWord,
 * selectItem and refreshInfo when it runs, so they must be set before it starts. Two broadcast
 * receivers, registered in preparedCreate and unregistered in onDestroy, reload the list and the
 * unread alarm badge. A long press asks for confirmation and then runs RemoveCustomerTask, which
 * drops the row locally only when the server returns result 1.
 */
package com.selnorio.sell.ui.custom;

import static com.selnorio.sell.constant.Status.STATUS_APPLY;
import static com.selnorio.sell.constant.Status.STATUS_BUY_VALIDATE;
import static com.selnorio.sell.constant.Status.STATUS_DATE;
import static com.selnorio.sell.constant.Status.STATUS_DATE_REG;
import static com.selnorio.sell.constant.Status.STATUS_DATE_VALIDATE;
import static com.selnorio.sell.constant.Status.STATUS_DONE_VALIDATE;
import static com.selnorio.sell.constant.Status.STATUS_INVALIDATE;
import static com.selnorio.sell.constant.Status.STATUS_PRE_BUY_VALIDATE;
import static com.selnorio.sell.constant.Status.STATUS_REG;
import static com.selnorio.sell.constant.Status.STATUS_UN_REG;
import static com.selnorio.sell.constant.Status.getStatusDesc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.adapter.BaseListAdapter;
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.task.BaseListAsyncTask;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.RefreshInfo;
import cn.rick.core.util.ViewUtil;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import cn.rick.core.view.pulltorefresh.PullToRefreshListView;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.Client;
import com.selnorio.sell.model.SelectItem;
import com.selnorio.sell.task.FYAsyncTask;
import com.selnorio.sell.tools.CustomDialogUtil;
import com.selnorio.sell.ui.alarm.AlarmDBService;
import com.selnorio.sell.ui.alarm.AlarmListActivity;
import com.selnorio.sell.ui.custom.adapter.CustomerAdapter;
import com.selnorio.sell.ui.view.SelectPopWindow;
import com.selnorio.sell.ui.view.SelectPopWindow.SelectCallback;

import java.util.LinkedList;
import java.util.List;

public class CustomerActivity extends BaseCommonActivity implements OnClickListener {

	/** 根据状态查询 */
	public static final String INTENT_KEY_STATUS = "filter_customer_status";
	
	private HeadNavigateView head_view;
	private Button bt_alarm;

	private PullToRefreshListView clientList;
	private View nodata_layout;
	private TextView nodataTextView;
	private CustomerAdapter adapter;
	/**
	 * Paging state shared by every HKClientTask: the refresh flag, the current page and the page
	 * size (avgpage), which is 20 for an unfiltered list and Integer.MAX_VALUE while a keyword or
	 * status filter is active.
	 */
	private RefreshInfo refreshInfo = new RefreshInfo();
	/**
	 * Set to this in preparedCreate; the listeners and tasks below use it, so it is null until
	 * then.
	 */
	private Context context;
	private EditText searchEditText;
	private ImageView clearView;
	private Button searchButton;

	/**
	 * The trimmed search text, changed only by search(); text that is typed but not yet searched
	 * does not affect loads or the no-data message.
	 */
	private String keyWord;
	private List<SelectItem> selectList;
	/**
	 * Current status filter, read by every list load and by showNodataView, so it must not be
	 * null. initSelectedList sets it to the "所有" entry with an empty key, and initData may then
	 * replace it.
	 */
	private SelectItem selectItem;
	private SelectPopWindow popWindow;

	/** 过滤状态 */
	private int filter_customer_status;

	/**
	 * Reloads the first page whenever the refresh_customer broadcast arrives.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			CustomerActivity.this.refreshData();
		}
	};

	private BroadcastReceiver refreshMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 重新刷新消息未读数字
			setMessageUI();
		}
	};
	private TextView tv_message_count;
	private FyApplication mApp;

	/**
	 * Puts the chosen name in the title, stores the filter, then runs search() so the page size
	 * and keyword are recomputed before the reload.
	 */
	private SelectCallback selectCallback = new SelectCallback() {

		@Override
		public void onSelected(SelectItem item) {
			head_view.getTv_center().setText(item.getName());
			CustomerActivity.this.selectItem = item;
			search();
		}
	};

	/**
	 * Pulling the header reloads from the start; pulling the footer asks for the next page through
	 * the same shared refreshInfo.
	 */
	private OnRefreshListener refreshListener = new OnRefreshListener() {

		@Override
		public void onHeaderRefresh() {
			CustomerActivity.this.refreshData();
		}

		@Override
		public void onFooterRefresh() {
			CustomerActivity.this.getMoreData();
		}
	};

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(context, CustomerDetailActivity.class);
			// Opens the detail screen with the row's c_id under the "client_id" extra.
			intent.putExtra("client_id", adapter.getItem(position).getC_id());
			startActivity(intent);
		}
	};

	private OnItemLongClickListener longClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// The row's Client is captured before the dialog opens, so the positive button deletes
			// this same object. Returning true consumes the long press, so the normal item click
			// does not fire as well.
			final Client client = adapter.getItem(position);
			CustomDialogUtil.showCustomDialog(context, R.string.title_prompt, R.string.msg_delete_prompt,
					R.string.text_apply_submit, R.string.dialog_button_cancel, new ConfirmDialogListener() {

						@Override
						public void onPositive(DialogInterface confirmDialog) {
							// The delete runs in the background with its own loading message; the
							// dialog is closed right after the task starts.
							new RemoveCustomerTask(context, client).execute();
							confirmDialog.dismiss();
						}

						@Override
						public void onNegative(DialogInterface confirmDialog) {
							confirmDialog.dismiss();
						}
					});
			return true;
		}
	};

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_customer);
		context = this;
		// Both receivers are registered here and must stay paired with the unregister calls in
		// onDestroy.
		registerReceiver(receiver, new IntentFilter("com.selnorio.action.refresh_customer.sell"));
		registerReceiver(refreshMessageReceiver, new IntentFilter(
				"com.selnorio.action.refresh_menu_message_count.sell"));
		filter_customer_status = getIntent().getIntExtra(INTENT_KEY_STATUS, 0);
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		bt_alarm = (Button) findViewById(R.id.bt_alarm);

		head_view.getBtn_right().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PreAddCustomerActivity.class);
				startActivity(intent);
			}
		});
		head_view.getBtn_left().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 提醒事项
		bt_alarm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AlarmListActivity.class);
				startActivity(intent);
			}
		});
		
		TextView titleView = head_view.getTv_center();
		// An arrow on the right of the title marks it as the filter popup trigger; the padding is
		// 5 dip converted to pixels.
		titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_client_search, 0);
		titleView.setCompoundDrawablePadding(ViewUtil.dip2pix(mApplication.getMetrics(), 5));
		titleView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// popWindow is built in initSelectedList, so taps that arrive before that do
				// nothing.
				if (popWindow != null) {
					popWindow.show(head_view);
				}
			}
		});

		tv_message_count = (TextView) findViewById(R.id.tv_message_count);
		clientList = (PullToRefreshListView) findViewById(R.id.client_list);
		nodata_layout = findViewById(R.id.nodata_layout);
		nodataTextView = (TextView) nodata_layout.findViewById(R.id.tv_nodata);
		adapter = new CustomerAdapter(context);
		clientList.setAdapter(adapter);
		clientList.setOnRefreshListener(refreshListener);
		clientList.setOnItemClickListener(itemClickListener);
		clientList.setOnItemLongClickListener(longClickListener);

		searchEditText = (EditText) findViewById(R.id.search_input);
		clearView = (ImageView) findViewById(R.id.clear);
		searchButton = (Button) findViewById(R.id.search);
		clearView.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		searchEditText.addTextChangedListener(textWatcher);
		searchEditText.setOnEditorActionListener(editorActionListener);
	}

	@Override
	protected void initData() {
		// This must run before the status checks, because it resets selectItem to "所有"; the checks
		// below then override it. Any other status, including the default 0, keeps the unfiltered
		// entry.
		initSelectedList();
		mApp = (FyApplication) mApplication;
		if (filter_customer_status == STATUS_REG) {
			// The preselected item is a new SelectItem whose key is the status number as a string,
			// e.g. STATUS_REG + "".
			selectItem = new SelectItem(STATUS_REG + "", getStatusDesc(STATUS_REG));
		} else if (filter_customer_status == STATUS_DATE_VALIDATE) {
			selectItem = new SelectItem(STATUS_DATE_VALIDATE + "", getStatusDesc(STATUS_DATE_VALIDATE));
		}else if (filter_customer_status == STATUS_PRE_BUY_VALIDATE) {
			selectItem = new SelectItem(STATUS_PRE_BUY_VALIDATE + "", getStatusDesc(STATUS_PRE_BUY_VALIDATE));
		} 
		if(selectItem != null) {
			head_view.getTv_center().setText(selectItem.getName());
		}
		// The first load is unfiltered unless a status was preselected, and it still uses pages of
		// 20.
		refreshInfo.setAvgpage(20);
		refreshData();
	}

	private void refreshData() {
		// refresh=true is the flag the list task reads to tell a header reload from getMoreData's
		// footer load, which sets it false.
		refreshInfo.refresh = true;
		new HKClientTask(context, clientList, refreshInfo, adapter).execute();
	}

	private void getMoreData() {
		refreshInfo.refresh = false;
		new HKClientTask(context, clientList, refreshInfo, adapter).execute();
	}

	@Override
	protected void clean() {
		if (adapter != null) {
			adapter.clear();
		}
	}

	private void initSelectedList() {
		selectList = new LinkedList<SelectItem>();
		// An empty key means no status filter; search() and showNodataView both test for an empty
		// key to detect the unfiltered case.
		selectList.add(0, new SelectItem("", "所有"));
		selectList.add(1, new SelectItem(STATUS_REG + "", getStatusDesc(STATUS_REG)));
		selectList.add(2, new SelectItem(STATUS_DATE + "", getStatusDesc(STATUS_DATE)));
		selectList.add(3, new SelectItem(STATUS_DATE_REG + "", getStatusDesc(STATUS_DATE_REG)));
		selectList.add(4, new SelectItem(STATUS_DATE_VALIDATE + "", getStatusDesc(STATUS_DATE_VALIDATE)));
		selectList.add(5, new SelectItem(STATUS_PRE_BUY_VALIDATE + "", getStatusDesc(STATUS_PRE_BUY_VALIDATE)));
		selectList.add(6, new SelectItem(STATUS_BUY_VALIDATE + "", getStatusDesc(STATUS_BUY_VALIDATE)));
		selectList.add(7, new SelectItem(STATUS_DONE_VALIDATE + "", getStatusDesc(STATUS_DONE_VALIDATE)));
		selectList.add(8, new SelectItem(STATUS_UN_REG + "", getStatusDesc(STATUS_UN_REG)));
		selectList.add(9, new SelectItem(STATUS_INVALIDATE + "", getStatusDesc(STATUS_INVALIDATE)));
		selectList.add(10, new SelectItem(STATUS_APPLY + "", getStatusDesc(STATUS_APPLY)));
		selectItem = selectList.get(0);
		// The popup reports choices through selectCallback; setData gives it the eleven entries
		// built above.
		popWindow = new SelectPopWindow(this, selectCallback);
		popWindow.setData(selectList);
	}

	class HKClientTask extends BaseListAsyncTask<Client> {

		public HKClientTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh,
				BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		}

		@Override
		public List<Client> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Runs in the background with the keyword, the status key, an empty third argument,
			// the current page and the page size, all read from the activity's fields at that
			// moment.
			return ((FyApplication) mApplication).getApi().getCustomerList(keyWord,
					selectItem.getKey(), "", refreshInfo.page, refreshInfo.getAvgpage());
		}

		@Override
		protected void onAfterRefresh(List<Client> list) {
			super.onAfterRefresh(list);
			// A non-empty result hides the no-data layout; a null or empty one shows it, with text
			// chosen by showNodataView.
			if (list != null && !list.isEmpty()) {
				nodata_layout.setVisibility(View.GONE);
			} else {
				nodata_layout.setVisibility(View.VISIBLE);
				showNodataView();
			}
		}

		@Override
		protected void onNetworkUnavailable() {
			super.onNetworkUnavailable();
			// On network failure rows already shown stay visible; the no-data view appears only
			// when the adapter has no rows.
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
			// HTTP errors follow the same rule as network failures: keep existing rows and show
			// the empty state only when there are none.
			if (adapter.getCount() > 0) {
				nodata_layout.setVisibility(View.GONE);
			} else {
				nodata_layout.setVisibility(View.VISIBLE);
				showNodataView();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.clear:
				// When the box held text, clearing it fires afterTextChanged, which already calls
				// search(), so this path searches twice.
				searchEditText.setText("");
				search();
				break;
			case R.id.search:
				search();
				break;
			default:
				break;
		}
	}

	private void search() {
		// Trimming means input made only of spaces counts as no keyword.
		keyWord = searchEditText.getText().toString().trim();
		// Example: an empty keyword with "所有" gives pages of 20; the keyword "li" or any status
		// key gives Integer.MAX_VALUE, so all matches come back in one page.
		if (TextUtils.isEmpty(keyWord) && TextUtils.isEmpty(selectItem.getKey())) {
			refreshInfo.setAvgpage(20);
		} else {
			refreshInfo.setAvgpage(Integer.MAX_VALUE);
		}
		refreshData();
		hideKeyboard();
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Emptying the box hides both buttons and reloads at once; non-empty text only shows
			// them, and the search waits for a button press or the enter key.
			if (TextUtils.isEmpty(searchEditText.getText().toString())) {
				clearView.setVisibility(View.GONE);
				searchButton.setVisibility(View.GONE);
				search();
			} else {
				clearView.setVisibility(View.VISIBLE);
				searchButton.setVisibility(View.VISIBLE);
			}
		}
	};

	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			// Either the IME send action or the Enter key starts a search. Returning true
			// consumes the event; false lets the editor handle it as usual.
			if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				handled = true;
				search();
			}
			return handled;
		}
	};

	private void showNodataView() {
		// Uses the same test as search(), so the message tells an empty customer list apart from a
		// search with no matches.
		if (TextUtils.isEmpty(keyWord) && TextUtils.isEmpty(selectItem.getKey())) {
			nodataTextView.setText(R.string.text_no_customer);
		} else {
			nodataTextView.setText(R.string.text_no_search_customer);
		}
	}

	class RemoveCustomerTask extends FYAsyncTask<CommonResultInfo> {

		private Client client;

		public RemoveCustomerTask(Context context, Client client) {
			super(context, R.string.msg_delete_loading);
			this.client = client;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			if (result != null) {
				// Result 1 means the server deleted the customer; only then is the captured Client
				// removed from the adapter's list and the list redrawn, without reloading from the
				// server. The server message is shown as a toast either way.
				if (1 == result.getResult()) {
					adapter.getList().remove(client);
					adapter.notifyDataSetChanged();
					if (adapter.isEmpty()) {
						// Only the layout is shown here; its text keeps whatever showNodataView
						// last set.
						nodata_layout.setVisibility(View.VISIBLE);
					}
				}
				ActivityUtil.showToast(context, result.getMsg());
			} else {
				ActivityUtil.showToast(context, R.string.text_http_request_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException,
				HtppApiException,
				HttpParseException {
			// The delete is sent with the logged-in user's id and the client's c_id.
			return mApp.getApi().removeCustomer(mApp.getLoginUser().getU_id(), client.getC_id());
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters both receivers registered in preparedCreate before the base class tears
		// down.
		unregisterReceiver(receiver);
		unregisterReceiver(refreshMessageReceiver);
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The unread alarm badge is recomputed each time the screen returns to the foreground, as
		// well as on the refresh broadcast.
		setMessageUI();
	}

	private void setMessageUI() {
		// With no logged-in user the badge is left unchanged.
		if (mApp.getLoginUser() != null) {
			int alarm = AlarmDBService.getDBService(this).getUnreadAlarm(mApp.getLoginUser().getU_id());
			CorePreferences.ERROR("alram" + alarm);
			// A positive unread count is shown as a number; zero hides the badge.
			if (alarm > 0) {
				tv_message_count.setVisibility(View.VISIBLE);
				tv_message_count.setText(alarm + "");
			} else {
				tv_message_count.setVisibility(View.GONE);
			}
		}
	}

}
