/*
 * Shows three tabs of trend lists in a ViewPager, each page a TrendsFragment chosen by its tab
 * position, with a header button that opens AddTrendActivity. Three broadcast receivers are
 * registered when the layout is prepared and unregistered in onDestroy. Each one passes its event
 * to every page fragment in trendFragments, which both getItem and instantiateItem fill. A removed
 * trend goes to removeItem, a changed trend to updateItem, and a user refresh to refreshData on
 * each page.
 */
package com.selnorio.sell.ui.trends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.rick.core.activity.BaseCommonFragment;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.viewpager.TabPageIndicator;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.TrendInfo;
import com.selnorio.sell.ui.trends.fragment.TrendsFragment;

import java.util.HashSet;
import java.util.Set;

public class TrendsHomeFragment extends BaseCommonFragment {
	private FyApplication mApp;

	/**
	 * Tab titles; the array length also sets the page count.
	 */
	private String[] CONTENT = new String[] { "最新", "热门", "与我相关" };
	
	private HeadNavigateView head_view;
	
	private FragmentPagerAdapter adapter;
	
	/**
	 * Every page fragment the adapter hands the pager, built by getItem or restored by the
	 * fragment manager, is kept here so the receivers below can pass each broadcast to all tabs.
	 */
	private Set<TrendsFragment> trendFragments = new HashSet<TrendsFragment>();

	@Override
	protected int preparedCreate(Bundle savedInstanceState) {
		mApp = (FyApplication) mApplication;
		
		// The receiver fields are set by field initializers at construction, so they already exist
		// here; each registration is paired with an unregister in onDestroy.
		registerReceiver(detailTrendRemoveReceiver, new IntentFilter("com.selnorio.action.trend_detail_del.sell"));
		registerReceiver(detailTrendRefreshZanCommentReceiver, new IntentFilter("com.selnorio.action.trend_detail_zan_comment.sell"));
		registerReceiver(refresh_receiver, new IntentFilter("com.selnorio.action.refresh_user.sell"));
		return R.layout.activity_trends;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(detailTrendRemoveReceiver);
		unregisterReceiver(detailTrendRefreshZanCommentReceiver);
		unregisterReceiver(refresh_receiver);
	}
	
	@Override
	public int getTheme() {
		return R.style.StyledIndicators;
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
	}

	@Override
	protected void initData() {
		
		head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(thisInstance, AddTrendActivity.class);
				startActivity(intent);
			}
		});
		
		// The pager and indicator are wired here rather than in initView, once the views exist.
		adapter = new TrendsFragmentAdapter(getFragmentManager());

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// The pages go to the activity's FragmentManager, which finds their container by id in the
		// whole activity, where the home tab's banner pager is also R.id.pager.
		pager.setId(R.id.trends_pager);
		pager.setAdapter(adapter);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		// Bound after setAdapter so the pager already has the adapter whose titles and count the
		// indicator reads.
		indicator.setViewPager(pager);
	}
	
	class TrendsFragmentAdapter extends FragmentPagerAdapter {
		public TrendsFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The position tells the new page which list it shows; the image loader is shared by
			// all pages.
			TrendsFragment f = TrendsFragment.newInstance(position, null, getImageLoader());
			trendFragments.add(f);
			return f;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A page the fragment manager restored does not pass through getItem.
			TrendsFragment f = (TrendsFragment) super.instantiateItem(container, position);
			trendFragments.add(f);
			return f;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index in range, so with three titles position 4 would read
			// index 1; toUpperCase only changes letters that have case.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
	
	private BroadcastReceiver detailTrendRemoveReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the trend extra is ignored.
			TrendInfo trend = (TrendInfo) intent
					.getSerializableExtra("broadcast_trend_info_key");
			if(trend != null){
				// Every tracked page is told, so a trend shown on more than one tab is removed
				// from each.
				for (TrendsFragment f : trendFragments) {
					f.removeItem(trend);
				}
				
			}
		}
	};
	
	private BroadcastReceiver detailTrendRefreshZanCommentReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			TrendInfo trend = (TrendInfo) intent
					.getSerializableExtra("broadcast_trend_info_key");
			if(trend != null){
				for (TrendsFragment f : trendFragments) {
					f.updateItem(trend);
				}
			}
		}
	};
	
	private BroadcastReceiver refresh_receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// This broadcast carries no data; every page simply reloads.
			for (TrendsFragment f : trendFragments) {
				f.refreshData();
			}
		}
	};
}
