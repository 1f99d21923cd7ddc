/*
 * Shows the pending group join entries fetched from the server in a pull-to-refresh list. It loads
 * once when the view is built and again on each header pull. refreshData starts a
 * GetGroupApplyTask that shares the fragment's adapter, list and RefreshInfo. When the task
 * finishes it marks messages read, toggles the empty-state view and broadcasts whether any entries
 * came back. Tapping a row opens the group detail screen for that entry's group, and the view
 * fields are set in onCreateView, so refreshData and the task callbacks need it to have run first.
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
import com.selnorio.sell.ui.im.adapter.GroupApplyAdapter;
import com.selnorio.sell.ui.im.group.IMGroupHomeDetailActivity;
import com.selnorio.sell.ui.im.group.model.IMGroupInfo;
import com.selnorio.sell.ui.im.model.IMGroupApplyInfo;

import java.util.List;

public final class GroupApplyFragment extends Fragment {
    /**
     * Taken from the activity's application context in onCreateView; the task reads its API client
     * from here, so it is null until the view has been created.
     */
    private   FyApplication   mApp;

    private PullToRefreshListView listView;
    private GroupApplyAdapter applyAdapter;
    /**
     * One RefreshInfo object is reused by every load, so each call to refreshData resets its
     * values rather than making a new one.
     */
    private RefreshInfo refreshInfo = new RefreshInfo();
    private View noDataView;
    public static GroupApplyFragment newInstance(int index) {
        return new GroupApplyFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mApp=(FyApplication) getActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.fragment_list, null);
        listView = (PullToRefreshListView) view.findViewById(R.id.list);
        // The adapter is handed this fragment as well as the context.
        applyAdapter = new GroupApplyAdapter(getActivity(),this);
        listView.setAdapter(applyAdapter);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the group id and type 2 are filled in; the detail screen receives this
                // partial IMGroupInfo under the "group" extra.
                IMGroupInfo groupInfo=new IMGroupInfo();
                groupInfo.setGroupid(applyAdapter.getItem(position).getGroupid());
                groupInfo.setType(2);
                Intent intent=new Intent(getActivity(),IMGroupHomeDetailActivity.class);

                intent.putExtra("group",groupInfo);
                startActivity(intent);
            }

        });
        // Looked up before refreshData runs, because the task's callbacks show or hide this view.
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

        // Empty, so pulling up from the bottom loads nothing; header pulls and direct calls to
        // refreshData are the only loads.
        @Override
        public void onFooterRefresh() {
        }
    };
    public void refreshData(){
        // Each load is marked as a refresh with the page size set to Integer.MAX_VALUE, and a new
        // task is built every time around the same list, adapter and RefreshInfo.
        refreshInfo.refresh=true;
        refreshInfo.setAvgpage(Integer.MAX_VALUE);
        new GetGroupApplyTask(this.getActivity(), listView, refreshInfo, applyAdapter)
                .execute();
    }

    private class GetGroupApplyTask extends
            BaseListAsyncTask<IMGroupApplyInfo> {


        public GetGroupApplyTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh, BaseListAdapter adapter) {
            super(context, listView, listRefresh, adapter);

        }




        @Override
        public List<IMGroupApplyInfo> onDoInBackgroup() throws NetworkUnavailableException,
                HtppApiException, HttpParseException {
            return mApp.getApi().getInviteJoinMTagList();
        }


        @Override
        protected void onAfterRefresh(List<IMGroupApplyInfo> resultData) {
            // Runs before the base handling and before the empty check, so messages are marked
            // read on every completed load, including an empty one; the call uses the pulled
            // account's username.
            IMDBService.getDBService(getActivity()).setMessageReaded("1", IMManager.getIMManager().getPullAccount().getUsername());
            super.onAfterRefresh(resultData);
            boolean has=false;
            // A null result is treated the same as an empty list: the empty view shows and has
            // stays false.
            if (resultData == null || resultData.isEmpty()) {
                noDataView.setVisibility(View.VISIBLE);

            } else {
                has=true;
                noDataView.setVisibility(View.GONE);
            }
            // Receivers of this action can tell which list finished by the type extra, 2 here, and
            // whether it has rows by the has extra.
            Intent intent = new Intent("com.selnorio.action.apply_load_compelte.sell");
            intent.putExtra("type", 2);
            intent.putExtra("has", has);
            context.sendBroadcast(intent);
        }

        @Override
        protected void commonDealError() {
            // On failure the empty view follows whatever the adapter already holds, so rows from
            // an earlier successful load stay visible instead of being replaced by the empty
            // message.
            super.commonDealError();
            if(applyAdapter.getCount()>0){
                noDataView.setVisibility(View.GONE);
            }else{
                noDataView.setVisibility(View.VISIBLE);
            }
        }




    }

}
