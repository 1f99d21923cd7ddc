/*
 * Lists customers from the server API and hands the tapped one back to the caller. HKClientTask
 * loads through getCustomerList, using the current keyWord and the page values in the shared
 * refreshInfo. Header pulls reload, and footer pulls run the same task with refresh set to false.
 * search() trims the input into keyWord, sets the page size to 20 for the plain list or
 * Integer.MAX_VALUE for a keyword search, then reloads. The no-data view follows each load result,
 * or the adapter contents on failure, with its message picked by whether a keyword is set.
 */
package com.selnorio.sell.ui.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.activity.BaseListActivity;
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
import com.selnorio.sell.model.Client;
import com.selnorio.sell.ui.alarm.adapter.SelectCustomerAdapter;

import java.util.List;

/**
 * Lets the user pick a customer, with optional keyword search. The chosen Client is returned
 * through setResult under INTENT_RESULT_CUSTOMER.
 */
public class AlarmRegCustomerActivity extends BaseListActivity implements
		View.OnClickListener {
	final public static String INTENT_RESULT_CUSTOMER = "customer";
	private HeadNavigateView head_view;
	/**
	 * Set to this activity in preparedCreate and used as the adapter and task context.
	 */
	private Context context;
	/**
	 * Assigned in initData before the first load, because HKClientTask reads it.
	 */
	private FyApplication mApp;
	private PullToRefreshListView clientList;
	private SelectCustomerAdapter adapter;
	private View nodata_layout;
	private TextView nodataTextView;
	private RefreshInfo refreshInfo = new RefreshInfo();
	private EditText searchEditText;
	private ImageView clearView;
	private Button searchButton;
	/**
	 * Null until search() runs, so the first load sends a null keyword; afterwards it holds the
	 * trimmed text, possibly empty.
	 */
	private String keyWord;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_alarm_reg_customer);
		context = this;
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
		clientList = (PullToRefreshListView) findViewById(R.id.client_list);
		nodata_layout = findViewById(R.id.nodata_layout);
		nodataTextView = (TextView) nodata_layout.findViewById(R.id.tv_nodata);
		adapter = new SelectCustomerAdapter(context);
		clientList.setAdapter(adapter);
		clientList.setOnRefreshListener(refreshListener);
		searchEditText = (EditText) findViewById(R.id.search_input);
		clearView = (ImageView) findViewById(R.id.clear);
		searchButton = (Button) findViewById(R.id.search);
		clearView.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		searchEditText.addTextChangedListener(textWatcher);
		searchEditText.setOnEditorActionListener(editorActionListener);
		// Item clicks are wired only after the adapter exists, since the listener reads rows from
		// it.
		init();
	}

	@Override
	protected void initData() {
		mApp = (FyApplication) mApplication;
		// Plain list pages hold 20 rows; search() switches to Integer.MAX_VALUE whenever a keyword
		// is set.
		refreshInfo.setAvgpage(20);
		refreshData();
	}

	private void init() {
		clientList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Client c = adapter.getItem(position);
                setResult(RESULT_OK, new Intent().putExtra(INTENT_RESULT_CUSTOMER, c));
                finish();
            }
        });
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

	private void refreshData() {
		refreshInfo.refresh = true;
		new HKClientTask(context, clientList, refreshInfo, adapter).execute();
	}

	private void getMoreData() {
		// Same task as refreshData, only with refresh false on the shared refreshInfo, keeping the
		// current keyword and page values.
		refreshInfo.refresh = false;
		new HKClientTask(context, clientList, refreshInfo, adapter).execute();
	}

	@Override
	protected void clean() {
		// Guarded because the adapter is created only in initView.
		if (adapter != null)
			adapter.clear();
	}

	class HKClientTask extends BaseListAsyncTask<Client> {

		public HKClientTask(Context context, PullToRefreshListView listView,
				RefreshInfo listRefresh, BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		}

		@Override
		public List<Client> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			List<Client> list = null;
			// Without a logged-in user id no request is made and null is returned, which
			// onAfterRefresh treats as empty and answers with the no-data view.
			if (mApp.getLoginUser() != null
					&& mApp.getLoginUser().getU_id() != null) {
				// Sends keyWord plus the page number and size from refreshInfo; the two other
				// filter arguments are always empty strings.
				list = ((FyApplication) mApplication).getApi()
						.getCustomerList(keyWord, "", "", refreshInfo.page,
								refreshInfo.getAvgpage());
			}

			return list;
		}

		protected void onAfterRefresh(List<Client> v) {
			super.onAfterRefresh(v);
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
			// A failed load brings no new list, so the rows the adapter already holds decide
			// whether the empty view shows.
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

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Emptying the field hides both buttons and reloads at once without a keyword, so the
			// full list comes back.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear:
			// setText("") fires afterTextChanged, which itself calls search() for empty text,
			// before this explicit call runs it again.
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

	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView textView, int actionId,
				KeyEvent event) {
			boolean result = false;
			// Handles the keyboard's send action and a hardware Enter key; returning true consumes
			// the event, while other actions fall through.
			if (actionId == EditorInfo.IME_ACTION_SEND
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				search();
				result = true;
			}
			return result;
		}
	};

	private void search() {
		keyWord = searchEditText.getText().toString().trim();
		// Example: input "  li " gives keyWord "li" and one page of Integer.MAX_VALUE rows, while
		// blank input gives an empty keyWord and pages of 20.
		if (!TextUtils.isEmpty(keyWord)) {
			refreshInfo.setAvgpage(Integer.MAX_VALUE);
		} else {

			refreshInfo.setAvgpage(20);
		}
		refreshData();
		// The keyboard is hidden after the reload task has been started.
		hideKeyboard();
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}

	private void showNodataView() {
		// Null and empty keyWord both count as no search and get the plain no-customer message;
		// otherwise the no-search-match message is shown.
		if (TextUtils.isEmpty(keyWord)) {
			nodataTextView.setText(R.string.text_no_customer);
		} else {
			nodataTextView.setText(R.string.text_no_search_customer);
		}
	}
}
