/*
 * Shows a screen whose only data is the name of the House passed in the intent, put into the
 * header title. initView sets a fixed title and a finish action on the left button. initData then
 * replaces that title with the house name when the extra is present, so a missing extra leaves the
 * fixed title.
 */
package com.selnorio.sell.ui.house;

import android.os.Bundle;
import android.view.View;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.sell.R;
import com.selnorio.sell.model.House;

public class HouseWaitingForSellActivity extends BaseCommonActivity {

	public static final String INTENT_HOUSE = "house";
	private House house;
	private HeadNavigateView head_view;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_house_waiting_for_sell);
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.setTvTitleText(R.string.title_house_param);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		house = (House) getIntent().getSerializableExtra(INTENT_HOUSE);
		if (house != null) {
			fillView();
		}
	}

	private void fillView() {
		head_view.setTvTitleText(house.getName());
	}

}
