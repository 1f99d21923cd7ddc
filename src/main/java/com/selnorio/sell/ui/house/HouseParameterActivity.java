/*
 * Shows a read-only sheet of a housing project's parameters, taken from a serialized House passed
 * in the intent. The layout is set first, then initView looks up the header and the fifteen field
 * TextViews. initData reads the House from the intent and copies its string fields into those
 * views, putting the fixed text "待定" in each view whose field is null or empty. When the extra is
 * missing, every field view keeps its layout text, and the header's left button just finishes the
 * activity.
 */
package com.selnorio.sell.ui.house;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.sell.R;
import com.selnorio.sell.model.House;

public class HouseParameterActivity extends BaseCommonActivity {

	/**
	 * Intent extra key; callers must put a Serializable House under it, since initData casts the
	 * extra straight to House.
	 */
	public static final String INTENT_HOUSE = "house";
	private House house;
	private HeadNavigateView head_view;
	/**
	 * One view per displayed field; each gets its value only from fillView, so until then they
	 * hold whatever the layout defines.
	 */
	private TextView openTime, propertyType, buildType, totalHouseholds,
			plotRatio, greenRate, parkingNum, fitment, developers,
			propertyCompany, propertyFee, text_staytime, text_area,
			text_propertylife, text_license;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		// initView's findViewById calls resolve against this layout, so it has to be set before
		// them.
		setContentView(R.layout.activity_house_param);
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
		openTime = (TextView) findViewById(R.id.text_open_time);
		propertyType = (TextView) findViewById(R.id.text_property_type);
		buildType = (TextView) findViewById(R.id.text_build_type);
		totalHouseholds = (TextView) findViewById(R.id.text_total_households);
		plotRatio = (TextView) findViewById(R.id.text_plot_ratio);
		greenRate = (TextView) findViewById(R.id.text_green_rate);
		parkingNum = (TextView) findViewById(R.id.text_park_num);
		fitment = (TextView) findViewById(R.id.text_fitment_condition);
		developers = (TextView) findViewById(R.id.text_developers);
		propertyCompany = (TextView) findViewById(R.id.text_property_company);
		propertyFee = (TextView) findViewById(R.id.text_property_fee);
		text_staytime = (TextView) findViewById(R.id.text_staytime);
		text_area = (TextView) findViewById(R.id.text_area);
		text_propertylife = (TextView) findViewById(R.id.text_propertylife);
		text_license = (TextView) findViewById(R.id.text_license);

	}

	@Override
	protected void initData() {
		// getSerializableExtra returns null when the key is absent, and the null check below then
		// leaves the screen untouched rather than letting fillView dereference null.
		house = (House) getIntent().getSerializableExtra(INTENT_HOUSE);
		if (house != null) {
			fillView();
		}

	}

	/**
	 * Requires house to be non-null and initView to have run, because it dereferences the model
	 * and every view field.
	 */
	private void fillView() {
		// TextUtils.isEmpty is true for both null and "", so a null open time and an empty one
		// both show "待定", while a single space is not empty and is shown as is; every field below
		// follows the same rule.
		if (!TextUtils.isEmpty(house.getOpentime())) {
			openTime.setText(house.getOpentime());
		} else {
			openTime.setText("待定");
		}

		if (!TextUtils.isEmpty(house.getHousetype())) {
			propertyType.setText(house.getHousetype());
		} else {
			propertyType.setText("待定");
		}

		if (!TextUtils.isEmpty(house.getBuildingtype())) {
			buildType.setText(house.getBuildingtype());
		} else {
			buildType.setText("待定");
		}

		if (!TextUtils.isEmpty(house.getHomenum())) {
			totalHouseholds.setText(house.getHomenum());
		} else {
			totalHouseholds.setText("待定");
		}

		if (!TextUtils.isEmpty(house.getVolume())) {
			plotRatio.setText(house.getVolume());
		} else {
			plotRatio.setText("待定");
		}

		if (!TextUtils.isEmpty(house.getGreen())) {
			greenRate.setText(house.getGreen());
		} else {
			greenRate.setText("待定");
		}

		if (!TextUtils.isEmpty(house.getCarnum())) {
			parkingNum.setText(house.getCarnum());
		} else {
			parkingNum.setText("待定");
		}

		if (!TextUtils.isEmpty(house.getFitment())) {
			fitment.setText(house.getFitment());
		} else {
			fitment.setText("待定");
		}

		if (!TextUtils.isEmpty(house.getKfs())) {
			developers.setText(house.getKfs());
		} else {
			developers.setText("待定");
		}

		if (!TextUtils.isEmpty(house.getPropertymc())) {
			propertyCompany.setText(house.getPropertymc());
		} else {
			propertyCompany.setText("待定");
		}

		if (!TextUtils.isEmpty(house.getPropertyfees())) {
			propertyFee.setText(house.getPropertyfees());
		} else {
			propertyFee.setText("待定");
		}
		if (!TextUtils.isEmpty(house.getStaytime())) {
			text_staytime.setText(house.getStaytime());
		} else {
			text_staytime.setText("待定");
		}

		if (!TextUtils.isEmpty(house.getArea())) {
			text_area.setText(house.getArea());
		} else {
			text_area.setText("待定");
		}
		if (!TextUtils.isEmpty(house.getPropertylife())) {
			text_propertylife.setText(house.getPropertylife());
		} else {
			text_propertylife.setText("待定");
		}
		if (!TextUtils.isEmpty(house.getLicense())) {
			text_license.setText(house.getLicense());
		} else {
			text_license.setText("待定");
		}
	}

}
