/*
 * Four tab fragments share one container. Each tab change is a single FragmentTransaction, and
 * current records which index is shown. A tab is tagged "tab"+index when first added, and after
 * recreation preparedCreate uses that tag to take back the fragment manager's instances. A
 * notification intent is handled both at first start (initData) and when the running screen
 * receives a new intent (onNewIntent).
 */
package com.selnorio.sell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.im.client.IMManager;

import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.AlarmModel;
import com.selnorio.sell.task.GetLocationCityTask;
import com.selnorio.sell.ui.HomeFragment;
import com.selnorio.sell.ui.alarm.AlarmDetailActivity;
import com.selnorio.sell.ui.im.IMContactHistoryFragment;
import com.selnorio.sell.ui.im.task.ImSyncManager;
import com.selnorio.sell.ui.me.MeHomeFragment;
import com.selnorio.sell.ui.trends.TrendsHomeFragment;

import java.io.Serializable;

/**
 * The main screen: a bottom tab bar over the home, messages, work-circle and me tabs. Each tab is
 * added once and then shown or hidden, so its receivers stay registered. It opens the reminder an
 * alarm notification hands it, and syncs friends and groups again when the IM system action says
 * they changed (NOTIFICATION_DATA "2").
 */
public class MenuActivity extends BaseCommonActivity {

	private RadioGroup rg_tab;
	/**
	 * The order must match the child order of rg_tab, because the checked button's child index
	 * selects the entry, and the fragment tags use the same index.
	 */
	private final Fragment[] tabs = { new HomeFragment(), new IMContactHistoryFragment(),
			new TrendsHomeFragment(), new MeHomeFragment() };
	/**
	 * Starts at -1 so the first showTab call is never skipped as a repeat, whatever index it gets.
	 */
	private int current = -1;

	private BroadcastReceiver imSysReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			FyApplication app = (FyApplication) mApplication;
			// The same NOTIFICATION_DATA key is read as a String here and as a Serializable in
			// openNotification; a sync starts only for the value "2" with a logged-in user.
			if ("2".equals(intent.getStringExtra("NOTIFICATION_DATA")) && app.getLoginUser() != null) {
				ImSyncManager.getInstance(Long.parseLong(app.getLoginUser().getU_openId()))
						.startSyncTask(MenuActivity.this);
			}
		}
	};

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_menu);
		// A rebuilt screen gets its tabs back from the fragment manager, in place of new ones.
		for (int i = 0; savedInstanceState != null && i < tabs.length; i++) {
			Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
			if (restored != null) {
				tabs[i] = restored;
			}
		}
		// Registered for the IM manager's callback action; onDestroy unregisters it, so the two
		// calls stay paired.
		registerReceiver(imSysReceiver, new IntentFilter(IMManager.getIMManager().getCallbackSystAction()));
	}

	@Override
	protected void initView() {
		rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
		rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// indexOfChild gives the button's position among all children, so any other child
				// placed before the buttons would shift every tab index.
				showTab(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
	}

	@Override
	protected void initData() {
		// Checking a button fires the listener above, so the first tab is shown through showTab,
		// just like a user tap.
		rg_tab.check(R.id.rb_home);
		new GetLocationCityTask(this).execute();
		openNotification(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent, not the one the screen was
		// started with.
		setIntent(intent);
		openNotification(intent);
	}

	private void openNotification(Intent intent) {
		Serializable data = intent.getSerializableExtra("NOTIFICATION_DATA");
		// Any other value under the key, including the String "2", is ignored here.
		if (data instanceof AlarmModel) {
			Intent detail = new Intent(this, AlarmDetailActivity.class);
			detail.putExtra("data", data);
			startActivity(detail);
		}
	}

	private void showTab(int index) {
		if (index == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (Fragment tab : tabs) {
			// Other added tabs are hidden, not removed, so their views, state and receivers
			// survive the switch.
			if (tab != tabs[index] && tab.isAdded()) {
				ft.hide(tab);
			}
		}
		if (tabs[index].isAdded()) {
			ft.show(tabs[index]);
		} else {
			// The tag "tab"+index is the one preparedCreate looks up after recreation.
			ft.add(R.id.fl_content, tabs[index], "tab" + index);
		}
		ft.commit();
		// Set after the commit is scheduled; a repeated selection of the same index returns at the
		// top without a transaction.
		current = index;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(imSysReceiver);
		super.onDestroy();
	}
}
