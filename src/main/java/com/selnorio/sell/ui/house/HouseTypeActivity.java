/*
 * Pages through the floor-plan pictures of a House passed in the intent and shows the selected
 * plan's details below the pager. initData loads house.getPhotohome() into the pager adapter.
 * showInfo fills a page counter in the title and the text fields for one index, and the page
 * listener calls it on every page change. The starting page comes from an optional position extra,
 * and a separate button opens the loan calculator.
 */
package com.selnorio.sell.ui.house;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.util.TextUtil;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.sell.R;
import com.selnorio.sell.model.House;
import com.selnorio.sell.model.HouseTypeInfo;
import com.selnorio.sell.ui.house.adapter.HouseTypePicAdapter;
import com.selnorio.sell.ui.tools.LoanCalActivity;

public class HouseTypeActivity extends BaseCommonActivity {

	private HouseTypePicAdapter adapter;
	private ViewPager mPager;
	private View layout_pager;
	private HeadNavigateView head_view;
	private House house;
	public static final String INTENT_HOUSE = "house";
	/**
	 * Optional start index into the plan list; defaults to 0 when the extra is absent.
	 */
	public static final String INTENT_POSITION = "position";
	private TextView tv_name, tv_area, tv_or, tv_price, tv_pay_first, tv_desc,
			tv_sellstatus;

	/**
	 * 当前缩略图索引
	 */
	private int mPosition = 0;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_house_type);
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.setTvTitleText(R.string.title_house_detail);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPager = (ViewPager) findViewById(R.id.pager);
		layout_pager = findViewById(R.id.layout_pager);
		ViewGroup.LayoutParams layoutparams = layout_pager.getLayoutParams();
		// Height is four fifths of the screen width, e.g. 1080 px wide gives 864 px.
		layoutparams.height = (int) (mApplication.getScreenWidth() / 5f * 4);// 5:4
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_or = (TextView) findViewById(R.id.tv_or);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_pay_first = (TextView) findViewById(R.id.tv_pay_first);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		tv_sellstatus = (TextView) findViewById(R.id.tv_sellstatus);
		// Opens the loan calculator without passing any data from this screen.
		findViewById(R.id.tv_cal).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HouseTypeActivity.this,
						LoanCalActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initData() {
		house = (House) getIntent().getSerializableExtra(INTENT_HOUSE);
		adapter = new HouseTypePicAdapter(this);
		mPager.setAdapter(adapter);
		// The adapter and showInfo index the same house.getPhotohome() list, so a page index is
		// also the index of its plan info.
		adapter.addAll(house.getPhotohome());
		adapter.notifyDataSetChanged();
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				showInfo(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// The start index must lie within the plan list, since showInfo reads that element
		// directly.
		mPosition = getIntent().getIntExtra(INTENT_POSITION, 0);
		// Called directly because setCurrentItem on the page already showing, 0 at start, does not
		// fire onPageSelected; for other indexes the listener runs showInfo again with the same
		// result.
		showInfo(mPosition);
		mPager.setCurrentItem(mPosition);
	}

	private void showInfo(int position) {
		// The title becomes a 1-based counter, e.g. position 2 of 6 plans shows "3/6", replacing
		// the fixed title set in initView.
		head_view.setTvTitleText((position + 1) + "/" + adapter.getCount());
		HouseTypeInfo info = house.getPhotohome().get(position);
		tv_name.setText(info.getP_name());
		tv_area.setText("面积:" + TextUtil.getNullText(info.getP_area()));
		tv_or.setText("朝向:" + TextUtil.getNullText(info.getP_cx()));
		tv_price.setText(getResources().getString(
				R.string.text_house_type_price, TextUtil.getNullText(info
						.getP_zj())));
		tv_pay_first.setText("首付:" + TextUtil.getNullText(info.getP_sf()));
		tv_desc.setText(info.getP_merit());
		tv_sellstatus.setText(info.getP_ss());
	}
}
