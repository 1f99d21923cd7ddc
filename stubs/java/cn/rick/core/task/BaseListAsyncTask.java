// Stand-in for the cn.rick app framework's BaseListAsyncTask(the original is not available); see the class comment.
package cn.rick.core.task;

import java.util.List;

import android.content.Context;

import cn.rick.core.adapter.BaseListAdapter;
import cn.rick.core.util.RefreshInfo;
import cn.rick.core.view.pulltorefresh.PullToRefreshListView;

/**
 * Stand-in for the cn.rick app framework's BaseListAsyncTask (the original is not available): loads
 * one page of a list into an adapter shown in a PullToRefreshListView. Before the work it sets
 * listRefresh.page (1 when listRefresh.refresh, else the next page); the result goes through
 * onAfterRefresh(list), whose base version clears the adapter on a refresh, appends the items and
 * stops the pull-to-refresh spinner. A failed or empty "next page" leaves the page number where it
 * was, and an empty one does not reach onAfterRefresh.
 */
public abstract class BaseListAsyncTask<T> extends CommonAsyncTask<List<T>> {

    protected RefreshInfo listRefresh;

    private final PullToRefreshListView refreshListView;
    @SuppressWarnings("rawtypes")
    private final BaseListAdapter listAdapter;
    private final boolean refreshing;

    @SuppressWarnings("rawtypes")
    public BaseListAsyncTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh,
            BaseListAdapter adapter) {
        super(context);
        this.refreshListView = listView;
        this.listRefresh = listRefresh == null ? new RefreshInfo() : listRefresh;
        this.listAdapter = adapter;
        this.refreshing = this.listRefresh.refresh;
        if (refreshing) {
            this.listRefresh.page = 1;
        } else {
            this.listRefresh.page = Math.max(1, this.listRefresh.page + 1);
        }
    }

    @Override
    public void onAfterDoInBackgroup(List<T> result) {
        if (!refreshing && (result == null || result.isEmpty())) {
            // no further page: the list keeps what it shows, and no screen takes it for an empty list
            stepBack();
            completeRefresh();
            return;
        }
        onAfterRefresh(result);
    }

    /** Applies the loaded page to the adapter and list view. */
    @SuppressWarnings("unchecked")
    protected void onAfterRefresh(List<T> list) {
        if (listAdapter != null) {
            if (refreshing) {
                listAdapter.clear();
            }
            if (list != null) {
                listAdapter.addAll(list);
            }
            listAdapter.notifyDataSetChanged();
        }
        if (!refreshing && (list == null || list.isEmpty())) {
            stepBack();
        }
        completeRefresh();
    }

    @Override
    protected void commonDealError() {
        super.commonDealError();
        if (!refreshing) {
            stepBack();
        }
        completeRefresh();
    }

    private void stepBack() {
        if (listRefresh.page > 1) {
            listRefresh.page--;
        }
    }

    private void completeRefresh() {
        if (refreshListView != null) {
            refreshListView.onRefreshComplete();
        }
    }
}
