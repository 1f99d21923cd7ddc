/*
 * Lists the clients tied to one house, which is passed in as the Serializable house extra. A
 * pull-down runs GetHouseCustomerTask, which asks the API for the client list by the house pid and
 * fills the adapter through the base list task; pull-up does nothing. Tapping a client opens
 * CustomerDetailActivity with that client's c_id. mHouse has to be read before the first refresh,
 * since the background call uses its pid.
 */
package com.selnorio.sell.ui.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.selnorio.sell.model.Client;
import com.selnorio.sell.model.House;
import com.selnorio.sell.ui.custom.adapter.HouseCustomerAdapter;

import java.util.List;

public class HouseCustomerActivity extends BaseCommonActivity {
    private HeadNavigateView head_view;
    private PullToRefreshListView listView;
    public static final String INTENT_HOUSE = "house";
    private HouseCustomerAdapter adapter;
    /**
     * Shared with every GetHouseCustomerTask; only refresh and avgpage are set on it here.
     */
    private RefreshInfo refreshInfo = new RefreshInfo();
    private View nodata_layout;
    private TextView nodataTextView;
    private FyApplication mApp;
    private House mHouse;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_house_customer);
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
        listView = (PullToRefreshListView) findViewById(R.id.client_list);
        nodata_layout = findViewById(R.id.nodata_layout);
        nodataTextView = (TextView) nodata_layout.findViewById(R.id.tv_nodata);

        adapter = new HouseCustomerAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onHeaderRefresh() {
                refreshData();
            }

            // Pull-up is a no-op. The request below has no paging arguments, so there is no next
            // page to ask for.
            @Override
            public void onFooterRefresh() {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {

                Intent intent = new Intent(HouseCustomerActivity.this, CustomerDetailActivity.class);
                // The row's c_id goes out as the client_id extra of CustomerDetailActivity.
                intent.putExtra("client_id", adapter.getItem(position).getC_id());
                HouseCustomerActivity.this.startActivity(intent);

            }
        });
    }

    @Override
    protected void initData() {
        mApp = (FyApplication) mApplication;

        // avgpage is set once before the first load; refreshData only sets refresh to true.
        refreshInfo.setAvgpage(Integer.MAX_VALUE);
        // Must come before refreshData, because onDoInBackgroup reads mHouse.getPid().
        mHouse = (House) getIntent().getSerializableExtra(INTENT_HOUSE);
        refreshData();
    }

    private void refreshData() {
        refreshInfo.refresh = true;
        new GetHouseCustomerTask(HouseCustomerActivity.this, listView, refreshInfo, adapter).execute();
    }

    @Override
    protected void clean() {
        // adapter is created only in initView, so this check makes clean do nothing if it runs
        // before then.
        if (adapter != null) {
            adapter.clear();
        }
    }

    /**
     * 楼盘的带看列表
     * 
     * 
     */
    class GetHouseCustomerTask extends BaseListAsyncTask<Client> {

        public GetHouseCustomerTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh,
                BaseListAdapter adapter) {
            super(context, listView, listRefresh, adapter);
        }

        @Override
        public List<Client> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
                HttpParseException {
            // Only the house pid is sent; the page and avgpage in listRefresh are not passed to
            // the API.
            return ((FyApplication) mApplication).getApi().getHouseCustomerList(mHouse.getPid());
        }

    }
}
