/*
 * Shows a pull-to-refresh list of TrendInfo items loaded page by page from getTrendList, filtered
 * by a type code and an optional pid. newInstance stores type and pid in the arguments, and
 * onCreate reads them back. onCreateView builds the list, picks the no-data image and text, then
 * starts the first load. Header pulls run refreshData and footer pulls run getMoreData; both start
 * a GetTrendTask that shares refreshInfo, adapter and noDataView with the fragment. removeItem and
 * updateItem let callers change rows already held by the adapter.
 */
package com.selnorio.sell.ui.trends.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.adapter.BaseListAdapter;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.image.AsyncImageLoader;
import cn.rick.core.task.BaseListAsyncTask;
import cn.rick.core.util.RefreshInfo;
import cn.rick.core.view.pulltorefresh.PullToRefreshBase;
import cn.rick.core.view.pulltorefresh.PullToRefreshListView;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.TrendInfo;
import com.selnorio.sell.ui.trends.adapter.TrendAdapter;

import java.util.ArrayList;
import java.util.List;

public final class TrendsFragment extends Fragment {
	
	/**
	 * Type codes passed unchanged to getTrendList; in onCreateView they also choose the no-data
	 * image and text when pid is empty.
	 */
	public static final int TYPE_NEW = 0;
	public static final int TYPE_HOT = 1;
	public static final int TYPE_RELATE = 2;
	
	/**列表控件**/
	private PullToRefreshListView listView;
	
	private TrendAdapter adapter;

	/**刷新数据信息**/
	private RefreshInfo refreshInfo = new RefreshInfo();
	
	private String pid;
	
	private int type;
	
	/**无数据NODATA页面**/
	private View noDataView;
	/**提示信息TextView**/
	private TextView tv_nodata;
	
	private FyApplication mApp;
	
	/**
	 * Set only by newInstance and handed to TrendAdapter in onCreateView.
	 */
	private AsyncImageLoader asyncImageLoader;
	
	public static TrendsFragment newInstance(int type,String pid,AsyncImageLoader asyncImageLoader){
		TrendsFragment fragment = new TrendsFragment();
		fragment.pid = pid;
		fragment.type = type;
		fragment.asyncImageLoader = asyncImageLoader;
		// Kept as arguments too, which a fragment restored by the fragment manager gets back.
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putString("pid", pid);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null, so the fragment has to be built through newInstance; on
		// first creation these lines write the same values newInstance already set.
		type = getArguments().getInt("type");
		pid = getArguments().getString("pid");
	}

	/**PullToRefreshListView刷新操作监听**/
	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
		public void onHeaderRefresh() {
			refreshData();
		}

		public void onFooterRefresh() {
			getMoreData();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for GetTrendTask, which asks it for the login user and the API on the background
		// thread.
		mApp = (FyApplication) getActivity().getApplicationContext();
		View view = inflater.inflate(R.layout.fragment_list, null);
		
		listView = (PullToRefreshListView) view.findViewById(R.id.list);
		
		adapter = new TrendAdapter(getActivity(),asyncImageLoader);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(refreshListener);
		
		//获取无数据文本信息显示控件
		noDataView = view.findViewById(R.id.no_data);
		tv_nodata = (TextView) noDataView.findViewById(R.id.tv_nodata);

		noDataView = view.findViewById(R.id.no_data);
		((TextView) noDataView.findViewById(R.id.tv_nodata))
				.setText(R.string.text_no_data);
		// A non-empty pid takes precedence over type: with pid set and type TYPE_HOT, only the
		// text becomes text_no_house_trends and the image stays as the layout has it. A type
		// outside the three codes keeps text_no_data from just above.
		if (!TextUtils.isEmpty(pid)) {
			tv_nodata.setText(R.string.text_no_house_trends);
		} else if (type == TYPE_NEW || type == TYPE_HOT) {
			((ImageView) noDataView.findViewById(R.id.iv_nodata))
					.setImageResource(R.drawable.img_no_data);
			tv_nodata.setText(R.string.text_no_trends);
		} else if (type == TYPE_RELATE) {
			((ImageView) noDataView.findViewById(R.id.iv_nodata))
					.setImageResource(R.drawable.img_no_data);
			tv_nodata.setText(R.string.text_no_my_trends);
		}
		
		
		// The first load starts as soon as the view exists, so the footer listener set above can
		// only fire after refreshData has set the page size.
		refreshData();
		return view;
	}

	/**刷新数据**/
	public void refreshData() {
		// Page size 10 is set only here; getMoreData reuses it through the shared refreshInfo.
		refreshInfo.setAvgpage(10);
		refreshInfo.refresh = true;
		// refresh is set before the task is built, so this run sees true; the task reads
		// refreshInfo.page and getAvgpage() in onDoInBackgroup.
		new GetTrendTask(getActivity(),listView, refreshInfo,adapter).execute();
		// Scrolls the inner list back to the first row while the reload runs.
		listView.getActureListView().setSelection(0);
	}
	
	/**加载更多的数据**/
	private void getMoreData() {
		// false marks this run as a footer load; page and page size stay as refreshInfo holds
		// them.
		refreshInfo.refresh = false;
		new GetTrendTask(getActivity(),listView, refreshInfo,adapter).execute();
	}
	
	public void removeItem(TrendInfo trend){
		// Removal goes through List.remove(Object), so the row is matched with TrendInfo.equals
		// and nothing changes when no row matches.
		if (adapter != null&&adapter.getList()!=null&&adapter.getList().size()>0) {
			
			adapter.getList().remove(trend);
			adapter.notifyDataSetChanged();
		}
	}
	
	public void updateItem(TrendInfo trend){
		if (adapter != null&&adapter.getList()!=null&&adapter.getList().size()>0) {
			// contains and indexOf also match by equals; only zan_count and comment_count are
			// copied into the stored item, and the other fields of the passed trend are ignored.
			if (adapter.getList().contains(trend)) {
				TrendInfo trd = adapter.getList().get(adapter.getList().indexOf(trend));
				trd.setZan_count(trend.getZan_count());
				trd.setComment_count(trend.getComment_count());
			}
			// Runs even when no row matched, as long as the list has rows.
			adapter.notifyDataSetChanged();
		}
	}

	/**加载动态列表**/
	class GetTrendTask extends BaseListAsyncTask<TrendInfo> {

		public GetTrendTask(Context context, PullToRefreshListView listView,
				RefreshInfo listRefresh,BaseListAdapter adapter) {
			super(context, listView, listRefresh,adapter);
		}

		@Override
		public List<TrendInfo> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			
			List<TrendInfo> infos = null;
			// With no getLoginUser no request is made. The empty list returned makes onAfterRefresh
			// show the no-data view.
			if(mApp.getLoginUser()!=null){
				infos = mApp.getApi().getTrendList(pid, type, refreshInfo.page, refreshInfo.getAvgpage());
			}else{
				infos = new ArrayList<TrendInfo>(0);
			}
			return infos;
		}
		
		@Override
		protected void onAfterRefresh(List<TrendInfo> infos) {
			super.onAfterRefresh(infos);
			// A null or empty batch shows the no-data view; any other result hides it.
			if (infos == null || infos.isEmpty()) {
				noDataView.setVisibility(View.VISIBLE);
			} else {
				noDataView.setVisibility(View.GONE);
			}
		}
		
		@Override
		protected void onNetworkUnavailable() {
			super.onNetworkUnavailable();
			// After a failed request the no-data view appears only when the adapter holds no rows,
			// so rows from an earlier load stay on screen.
			if (adapter.getCount() > 0) {
				noDataView.setVisibility(View.GONE);
			} else {
				noDataView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onHttpRequestError() {
			super.onHttpRequestError();
			// Same rule as onNetworkUnavailable, applied to HTTP request errors.
			if (adapter.getCount() > 0) {
				noDataView.setVisibility(View.GONE);
			} else {
				noDataView.setVisibility(View.VISIBLE);
			}
		}
	}
}
