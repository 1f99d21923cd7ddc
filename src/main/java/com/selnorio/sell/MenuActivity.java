package com.selnorio.sell;

import android.os.Bundle;
import android.widget.RadioGroup;

import cn.rick.core.activity.BaseCommonActivity;

/**
 * The main screen: a bottom tab bar over the home, messages, work-circle and me tabs.
 */
public class MenuActivity extends BaseCommonActivity {

	private RadioGroup rg_tab;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_menu);
	}

	@Override
	protected void initView() {
		rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
		rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showTab(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
	}

	@Override
	protected void initData() {
		rg_tab.check(R.id.rb_home);
	}

	private void showTab(int index) {
	}
}
