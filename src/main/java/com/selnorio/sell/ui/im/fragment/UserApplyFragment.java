/*
 * Shows pending friend requests fetched from the server in a pull-to-refresh list, loading when
 * the view is created and on each header pull. refreshData starts a GetUserTask that shares the
 * fragment's list, adapter and RefreshInfo. On completion the task marks messages read and toggles
 * the empty view. It then broadcasts whether any requests came back, with type 1 to tell it apart
 * from the group list. Tapping a row opens the user info screen for that request, and the task's
 * callbacks rely on fields set in onCreateView.
 */
package com.selnorio.sell.ui.im.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.rick.core.adapter.BaseListAdapter;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.task.BaseListAsyncTask;
import cn.rick.core.util.RefreshInfo;
import cn.rick.core.view.pulltorefresh.PullToRefreshBase;
import cn.rick.core.view.pulltorefresh.PullToRefreshListView;
import cn.rick.im.client.IMManager;
import cn.rick.im.client.db.IMDBService;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.ui.im.IMUserInfoActivity;
import com.selnorio.sell.ui.im.adapter.UserApplyAdapter;
import com.selnorio.sell.ui.im.model.IMUserApplyInfo;

import java.util.List;

public final class UserApplyFragment extends Fragment {
    /**
     * Set in onCreateView from the application context; the task gets its API client here, so
     * loads need the view to exist.
     */
    private FyApplication mApp;

    private PullToRefreshListView listView;
    private UserApplyAdapter applyAdapter;
    /**
     * Reused across loads; refreshData overwrites its refresh flag and page size each time.
     */
    private RefreshInfo refreshInfo = new RefreshInfo();
    private View noDataView;
    public static UserApplyFragment newInstance(int index) {
        return new UserApplyFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mApp = (FyApplication) getActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.fragment_list, null);
        listView = (PullToRefreshListView) view.findViewById(R.id.list);
        applyAdapter = new UserApplyAdapter(getActivity(),this);
        listView.setAdapter(applyAdapter);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), IMUserInfoActivity.class);
                // The request's openid is passed to the user info screen as a String under
                // "intent_fopenid".
                intent.putExtra("intent_fopenid",applyAdapter.getItem(position).getOpenid() + "");
                startActivity(intent);
            }


        });
        // Looked up before refreshData so the task callbacks have a view to show or hide.
        noDataView = view.findViewById(R.id.no_data);
        ((TextView)noDataView.findViewById(R.id.tv_nodata)).setText("亲,都处理完了哦！");
        refreshData();
        return view;
    }
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onHeaderRefresh() {
            refreshData();
        }

        // Empty, so pulling from the bottom never loads more.
        @Override
        public void onFooterRefresh() {
        }
    };
    public void refreshData(){
        refreshInfo.refresh=true;
        refreshInfo.setAvgpage(Integer.MAX_VALUE);
        // A new task is built for every refresh, sharing the same list, adapter and RefreshInfo.
        new GetUserTask(this.getActivity(), listView, refreshInfo, applyAdapter)
                        .execute();
    }

    private class GetUserTask extends
            BaseListAsyncTask<IMUserApplyInfo> {


        public GetUserTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh, BaseListAdapter adapter) {
            super(context, listView, listRefresh, adapter);

        }




        @Override
        public List<IMUserApplyInfo> onDoInBackgroup() throws NetworkUnavailableException,
                HtppApiException, HttpParseException {
            return mApp.getApi().getInviteApplyfriendList();
        }


        @Override
        protected void onAfterRefresh(List<IMUserApplyInfo> resultData) {
            // Runs on every completed load, even an empty one, and before the base handling
            // updates the list.
            IMDBService.getDBService(getActivity()).setMessageReaded("1", IMManager.getIMManager().getPullAccount().getUsername());
            super.onAfterRefresh(resultData);
            boolean has=false;
            // Null and empty results both show the empty view and leave has false; has becomes
            // true only when at least one request arrived.
            if (resultData == null || resultData.isEmpty()) {
                noDataView.setVisibility(View.VISIBLE);

            } else {
                has=true;
                noDataView.setVisibility(View.GONE);
            }
            Intent intent = new Intent("com.selnorio.action.apply_load_compelte.sell");
            // Type 1 marks this broadcast as coming from the friend request list; the group list
            // sends 2 on the same action.
            intent.putExtra("type", 1);
            intent.putExtra("has", has);
            context.sendBroadcast(intent);
        }

        @Override
        protected void commonDealError() {
            super.commonDealError();
            // After an error the empty view depends on the adapter's current rows, so a list shown
            // from an earlier load is kept rather than hidden.
            if(applyAdapter.getCount()>0){
                noDataView.setVisibility(View.GONE);
            }else{
                noDataView.setVisibility(View.VISIBLE);
            }
        }




    }

}
