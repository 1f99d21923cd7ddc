/*
 * Shows the houses a client can be registered to, for client IDs that arrive as the client_ids
 * extra, and lets the user pick one. Pull-down and pull-up on the list both run
 * GetHouseSelectTask, which sends the client IDs as cid with the paging values in the shared
 * refreshInfo and fills choseAdapter. Tapping a row stores it in house and asks for confirmation.
 * On confirm the activity either opens HouseXieyiActivity and finishes, or runs
 * AddCustomerHouseTask directly, depending on whether the application already holds a reg Xieyi
 * for that house and city. clientIDs must be read before the first load, since every request and
 * both confirm paths use it.
 */
package com.selnorio.sell.ui.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.adapter.BaseListAdapter;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.task.BaseListAsyncTask;
import cn.rick.core.util.RefreshInfo;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.pulltorefresh.PullToRefreshBase;
import cn.rick.core.view.pulltorefresh.PullToRefreshListView;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.CacheHouseXieyi;
import com.selnorio.sell.model.House;
import com.selnorio.sell.task.AddCustomerHouseTask;
import com.selnorio.sell.tools.CustomDialogUtil;
import com.selnorio.sell.ui.custom.adapter.RegHouseListAdapter;
import com.selnorio.sell.ui.house.HouseXieyiActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @className CustomerRegHouseActivity
 * @description 报备楼盘选择
 */
public class CustomerRegHouseActivity extends BaseCommonActivity {
    /**
     * Extra key under which callers pass the client ID string; initData reads it into clientIDs.
     */
    public static final String INTENT_CLIENTIDS = "client_ids";
    private HeadNavigateView head_view;

    private RefreshInfo refreshInfo;
    private RegHouseListAdapter<House> choseAdapter;
    private PullToRefreshListView listView;
    private View nodataView;
    private TextView nodataText;
    /**
     * Passed unchanged as the cid search parameter, as the client_id extra and to
     * AddCustomerHouseTask.
     */
    private String clientIDs;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_customer_reg_house);
        // xfb is set here so that GetHouseSelectTask.onDoInBackgroup can reach the API through it.
        xfb = (FyApplication) mApplication;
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

        refreshInfo = new RefreshInfo();
        choseAdapter = new RegHouseListAdapter<House>(this);

        listView = (PullToRefreshListView) this.findViewById(R.id.listView);
        listView.setAdapter(choseAdapter);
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
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
                // Kept in a field because the confirm callback runs later and reads the selected
                // house from there.
                house = choseAdapter.getItem(position);
                CustomDialogUtil.showCustomDialog(CustomerRegHouseActivity.this, CustomerRegHouseActivity.this
                        .getResources().getString(R.string.text_reg), CustomerRegHouseActivity.this.getResources()
                        .getString(R.string.text_reg_comfirm, house.getName()), CustomerRegHouseActivity.this
                        .getResources().getString(R.string.text_apply_submit), CustomerRegHouseActivity.this
                        .getResources().getString(R.string.text_apply_cancel), new ConfirmDialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        // The cache key is built from the house pid and the current city key, so
                        // the same house in another city gives a different key.
                        CacheHouseXieyi cacheHouse = new CacheHouseXieyi(house.getPid(), ((FyApplication) mApplication)
                                .getCityKey());
                        // If no reg Xieyi is recorded yet, the house, the client IDs and type 2 go
                        // to HouseXieyiActivity and this screen closes. Otherwise the registration
                        // is submitted right here with the house pid.
                        if (!((FyApplication) mApplication).hasAddedRegXieyi(cacheHouse)) {
                            Intent intent = new Intent(CustomerRegHouseActivity.this, HouseXieyiActivity.class);
                            intent.putExtra("house", house);
                            intent.putExtra("client_id", clientIDs);
                            intent.putExtra("type", 2);
                            startActivity(intent);
                            finish();
                        } else {
                            String hids = house.getPid();
                            new AddCustomerHouseTask(CustomerRegHouseActivity.this, R.string.text_loading_add_house,
                                    hids, clientIDs).execute();
                        }

                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                    }
                });
            }
        });

        nodataView = findViewById(R.id.no_data);
        nodataText = (TextView) findViewById(R.id.tv_nodata);
        // Default empty-state text, shown until a load finishes and onAfterRefresh picks the
        // message.
        nodataText.setText("暂无楼盘");
    }

    private void refreshData() {
        // refresh true marks a reload from the first page, and refresh false in getMoreData asks
        // for the next page. Both use the same refreshInfo.
        refreshInfo.refresh = true;
        // Every reload resets avgpage to Integer.MAX_VALUE, the value that onDoInBackgroup passes
        // with listRefresh.page to getSimpleHouseList.
        refreshInfo.setAvgpage(Integer.MAX_VALUE);
        new GetHouseSelectTask(CustomerRegHouseActivity.this, listView, refreshInfo, choseAdapter).execute();
    }

    private void getMoreData() {
        refreshInfo.refresh = false;
        new GetHouseSelectTask(CustomerRegHouseActivity.this, listView, refreshInfo, choseAdapter).execute();
    }

    @Override
    protected void initData() {
        clientIDs = getIntent().getStringExtra(INTENT_CLIENTIDS);
        refreshData();
    }

    /**
     * 楼盘选择
     * 
     */
    class GetHouseSelectTask extends BaseListAsyncTask<House> {

        public GetHouseSelectTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh,
                BaseListAdapter adapter) {
            super(context, listView, listRefresh, adapter);
        }

        @Override
        protected void onAfterRefresh(List<House> rooms) {
            super.onAfterRefresh(rooms);
            // An empty adapter shows the no-data view. The plain text is used when keyword is
            // empty and the search hint otherwise.
            if (choseAdapter.isEmpty()) {
                nodataView.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(keyword)) {
                    nodataText.setText("暂无楼盘");
                } else {
                    nodataText.setText("没有搜索到任何楼盘，换个条件试试");
                }
            } else {
                nodataView.setVisibility(View.GONE);
            }

        }

        @Override
        public List<House> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
                HttpParseException {
            Map<String, String> searchParams = new HashMap<String, String>();
            // The search carries only the client IDs; paging comes from listRefresh.
            searchParams.put("cid", clientIDs);
            return xfb.getApi().getSimpleHouseList(searchParams, listRefresh.page,
                    listRefresh.getAvgpage());
        }

        @Override
        protected void onNetworkUnavailable() {
            // Shows a long toast in place of the base class handling when there is no network.
            Toast.makeText(context, R.string.text_no_network, Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onHttpRequestError() {
            super.onHttpRequestError();
        }

        @Override
        protected void onParseError() {
            super.onParseError();
        }
    }

    /**
     * The last tapped row, overwritten on each tap, so the dialog acts on the most recent
     * selection.
     */
    private House house;
    private FyApplication xfb;
    private String keyword;
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable edit) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
}
