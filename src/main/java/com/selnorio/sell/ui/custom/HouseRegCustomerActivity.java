/*
 * Shows a searchable, pull-to-refresh list of customers for one house received in the intent, lets
 * the user tick customers, and registers the ticked ones against that house. initData writes to
 * tv_house_name, so it depends on initView having run first; it then reads the house and starts
 * the first load. Every load goes through refreshData or getMoreData, which build a new
 * HKClientTask over the shared refreshInfo, adapter and keyWord. The adapter's check callback
 * replaces checkCustomerDatas and calls setAddView, which keeps the count label and the add
 * button's enabled state in step with the selection. A broadcast on the refresh-customer action
 * reloads the list.
 */
package com.selnorio.sell.ui.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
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
import cn.rick.core.util.ViewUtil;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.pulltorefresh.PullToRefreshBase;
import cn.rick.core.view.pulltorefresh.PullToRefreshListView;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.Client;
import com.selnorio.sell.model.House;
import com.selnorio.sell.task.AddCustomerHouseTask;
import com.selnorio.sell.ui.custom.adapter.RegCustomerAdapter;

import java.util.List;

/**
 * 房屋-登记客户
 */
public class HouseRegCustomerActivity extends BaseListActivity implements OnClickListener {
    /**
     * Extra key under which the caller passes the House; the same key is reused when forwarding
     * the house to PreAddCustomerActivity.
     */
    public static final String INTENT_HOUSE = "house";
    private Context context;
    private FyApplication mApp;

    private RegCustomerAdapter adapter;

    private HeadNavigateView head_view;
    private PullToRefreshListView clientList;

    private View nodata_layout;
    private TextView nodataTextView;

    private TextView tv_house_name;

    private EditText searchEditText;
    private ImageView clearView;
    private Button searchButton;

    private TextView tv_reg_num;
    private Button bt_add;

    /**
     * Paging state shared by every HKClientTask; its refresh flag and page size are set here
     * before each task is built.
     */
    private RefreshInfo refreshInfo = new RefreshInfo();

    private House house;

    /**
     * Null until the first search; TextUtils.isEmpty treats null and "" alike, so both mean an
     * unfiltered list.
     */
    private String keyWord; //搜索关键字

    /**
     * Replaced as a whole by the adapter callback each time the selection changes; read by
     * setAddView and by the add button.
     */
    private List<Client> checkCustomerDatas; //选中的客户

    private View add_house_layout;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_house_reg_customer);
        context = this;
        // Any broadcast with this action reloads the list from the start; the matching unregister
        // is in onDestroy.
        registerReceiver(receiver, new IntentFilter("com.selnorio.action.refresh_customer.sell"));
    }

    @Override
    protected void initView() {
        head_view = (HeadNavigateView) findViewById(R.id.head_view);
        head_view.getBtn_left().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        clientList = (PullToRefreshListView) findViewById(R.id.client_list);
        nodata_layout = findViewById(R.id.nodata_layout);
        nodataTextView = (TextView) nodata_layout.findViewById(R.id.tv_nodata);

        // The callback hands over the current checked list; storing it and then calling setAddView
        // keeps the label and the button in step with the ticks.
        adapter = new RegCustomerAdapter(context, new RegCustomerAdapter.CheckDataChangeListener() {
            @Override
            public void onChange(List<Client> checkCustomer) {
                checkCustomerDatas = checkCustomer;
                setAddView();
            }
        });
        clientList.setAdapter(adapter);
        clientList.setOnRefreshListener(refreshListener);

        searchEditText = (EditText) findViewById(R.id.search_input);
        clearView = (ImageView) findViewById(R.id.clear);
        searchButton = (Button) findViewById(R.id.search);
        clearView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchEditText.addTextChangedListener(textWatcher);
        searchEditText.setOnEditorActionListener(editorActionListener);

        tv_house_name = (TextView) findViewById(R.id.tv_house_name);
        tv_reg_num = (TextView) findViewById(R.id.tv_reg_num);
        bt_add = (Button) findViewById(R.id.bt_add);
        bt_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the checked customer ids with commas and no trailing separator, e.g. ids
                // 12, 7 and 30 give "12,7,30". The button is enabled only while the list is
                // non-empty, so the loop has at least one id when it runs.
                StringBuffer cids = new StringBuffer();
                for (int i = 0; i < checkCustomerDatas.size(); i++) {
                    Client customer = checkCustomerDatas.get(i);
                    cids.append(customer.getC_id());
                    if (i < checkCustomerDatas.size() - 1) {
                        cids.append(",");
                    }
                }
                new AddCustomerHouseTask(HouseRegCustomerActivity.this, R.string.text_loading_add_house, house.getPid(), cids.toString()).execute();
            }
        });

        add_house_layout = findViewById(R.id.add_house_layout);
        add_house_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same house on so the next screen can attach a new customer to it;
                // this screen is finished, so going back from there does not reopen this list.
                Intent intent = new Intent(HouseRegCustomerActivity.this, PreAddCustomerActivity.class);
                intent.putExtra(INTENT_HOUSE, house);
                startActivity(intent);
                finish(); //需要finish
            }
        });
    }

    /**
     * 设置布局
     */
    public void setAddView() {

        // Null and empty selections are treated alike: the label shows 0 and the button is
        // disabled and grey. Otherwise the label shows the count, e.g. three ticked customers
        // format text_reg_customer_num with 3.
        if (checkCustomerDatas != null && checkCustomerDatas.size() > 0) {
            tv_reg_num.setText(getResources().getString(R.string.text_reg_customer_num, checkCustomerDatas.size()));
            bt_add.setEnabled(true);
            ViewUtil.setViewBackground(bt_add, R.drawable.bt_common);
        } else {
            tv_reg_num.setText(getResources().getString(R.string.text_reg_customer_num, 0));
            bt_add.setEnabled(false);
            ViewUtil.setViewBackground(bt_add, R.drawable.bt_common_gray);
        }
    }

    @Override
    protected void initData() {
        mApp = (FyApplication) mApplication;
        // Every later load and the add button read this house's pid, so it must be set before
        // refreshData runs below.
        house = (House) getIntent().getSerializableExtra(INTENT_HOUSE);
        tv_house_name.setText(house.getName());
        // Runs before any selection exists, so the screen starts with a count of 0 and a disabled
        // button.
        setAddView();

        // Twenty rows per page is the size for the unfiltered list; search changes this.
        refreshInfo.setAvgpage(20);
        refreshData();
    }

    private void refreshData() {
        // True marks a reload from the top; getMoreData sets it to false for the footer pull. The
        // flag reaches the task through the shared refreshInfo.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear:
                // Empties the box so that search() reads an empty keyword and reloads with 20 rows
                // per page.
                searchEditText.setText("");
                search();
                break;

            case R.id.search:
                search();
                break;
        }
    }

    private void search() {
        // The text is trimmed, so a keyword of only spaces counts as empty. A non-empty keyword
        // sets the page size to Integer.MAX_VALUE, which requests every match as one page; an
        // empty one restores 20.
        keyWord = searchEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(keyWord)) {
            refreshInfo.setAvgpage(Integer.MAX_VALUE);
        } else {
            refreshInfo.setAvgpage(20);
        }
        refreshData();
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    private void showNodataView() {
        // Chooses the empty-state text: "no customers" when unfiltered, "no search results" when a
        // keyword is set.
        if (TextUtils.isEmpty(keyWord)) {
            nodataTextView.setText(R.string.text_no_customer);
        } else {
            nodataTextView.setText(R.string.text_no_search_customer);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
        }
    };

    /**
     * Loads one page of customers for the current house using the current keyWord, page and page
     * size. Each override calls super first and then only toggles the empty-state layout.
     */
    class HKClientTask extends BaseListAsyncTask<Client> {

        public HKClientTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh, BaseListAdapter adapter) {
            super(context, listView, listRefresh, adapter);
        }


        @Override
        public List<Client> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
            // keyWord may still be null here before any search has run; page and page size come
            // from the shared refreshInfo.
            return ((FyApplication) mApplication).getApi().getCustomerList(keyWord, "", house.getPid(), refreshInfo.page, refreshInfo.getAvgpage());
        }

        @Override
        protected void onAfterRefresh(List<Client> v) {
            super.onAfterRefresh(v);

            // A null or empty result shows the empty-state layout, with its text chosen by
            // showNodataView.
            if (v == null || v.isEmpty()) {
                nodata_layout.setVisibility(View.VISIBLE);
                showNodataView();
            } else {
                nodata_layout.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onNetworkUnavailable() {
            super.onNetworkUnavailable();

            // On failure, rows already in the adapter stay visible; only an empty adapter shows
            // the empty-state layout.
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

            // Same rule as onNetworkUnavailable: keep existing rows, or show the empty state if
            // there are none.
            if (adapter.getCount() > 0) {
                nodata_layout.setVisibility(View.GONE);
            } else {
                nodata_layout.setVisibility(View.VISIBLE);
                showNodataView();
            }
        }
    }

    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        // A header pull reloads from the start; a footer pull asks for the next page.
        public void onHeaderRefresh() {
            refreshData();
        }

        public void onFooterRefresh() {
            getMoreData();
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // When the box becomes empty, the clear and search buttons hide and the unfiltered
            // list reloads at once. Typing only shows the buttons and does not search until search
            // is pressed.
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
            // event is null for some editor actions, hence the null check; returning true consumes
            // the action so the editor does nothing further with it.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // 当按下搜索键或回车键
                search();
                return true;
            }
            return false;
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in preparedCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

}
