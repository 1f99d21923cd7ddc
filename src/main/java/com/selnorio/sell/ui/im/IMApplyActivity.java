/*
 * Shows friend applications and group applications as two tabs in a ViewPager. A broadcast
 * receiver, registered in preparedCreate and unregistered in onDestroy, receives a "load complete"
 * report for each list with a flag saying whether it has entries. When both reports are in, only
 * the group list has entries and the user has not picked a tab, it switches to the group tab.
 */
package com.selnorio.sell.ui.im;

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

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.viewpager.TabPageIndicator;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.ui.im.fragment.GroupApplyFragment;
import com.selnorio.sell.ui.im.fragment.UserApplyFragment;

public class IMApplyActivity extends BaseCommonActivity {
	private HeadNavigateView head_view;
	TabPageIndicator indicator;

	/**
	 * These titles also fix the page count at two: position 0 is users and position 1 is groups.
	 */
	private String[] CONTENT = new String[] { "好友申请", "群组申请" };
	/**
	 * This is set by any page selection and blocks the automatic switch from then on.
	 */
	private boolean hasSelectTab = false;
	private FyApplication mApp;
	/**
	 * The load flags record that a report arrived; the "has" flags record what it said. The switch
	 * needs both pairs.
	 */
	private boolean userApplyHas = false;
	private boolean groupApplyHas = false;
	private boolean isUserLoad = false;
	private boolean isGroupLoad = false;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_im_apply);
		mApp = (FyApplication) mApplication;
		// Registering here and unregistering in onDestroy keeps the two calls paired for the
		// activity's lifetime.
		registerReceiver(applyDataLoadReceiver, new IntentFilter(
				"com.selnorio.action.apply_load_compelte.sell"));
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
		FragmentPagerAdapter adapter = new ApplyFragmentAdapter(
				getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				hasSelectTab = true;
			}

			@Override
			public void onPageScrolled(int position,
					float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(applyDataLoadReceiver);
	}

	@Override
	protected void initData() {

	}

	private BroadcastReceiver applyDataLoadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing type counts as 1 (users). Other values change no flags, but the check
			// below still runs.
			int type = intent.getIntExtra("type", 1);// 1：user,2:group
			boolean has = intent.getBooleanExtra("has", false);
			if (type == 1) {
				isUserLoad = true;
				userApplyHas = has;
			} else if (type == 2) {
				isGroupLoad = true;
				groupApplyHas = has;
			}
			// Example: the user report says has=false and the group report says has=true, in
			// either order, with no tab picked, so tab 1 is selected. If users had entries, the
			// user tab would stay.
			if (!hasSelectTab && isUserLoad && isGroupLoad
					&& groupApplyHas && !userApplyHas) {
				indicator.setCurrentItem(1);
			}
		}
	};

	class ApplyFragmentAdapter extends FragmentPagerAdapter {
		public ApplyFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			// Position 0 gets a user fragment with argument 0. Any other position gets a group
			// fragment with that position, which here can only be 1.
			if (position == 0) {
				fragment = UserApplyFragment.newInstance(0);
			} else {
				fragment = GroupApplyFragment.newInstance(position);
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside CONTENT for any position.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
}
