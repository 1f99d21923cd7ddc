/*
 * Shows a four-page guide in a ViewPager with a circle indicator bound to it. Page events are only
 * logged. Leaving happens through the back key, which opens CityChangeActivity with isFirst set to
 * 1 and closes the guide, so the guide always hands off to city selection.
 */
package com.selnorio.sell;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.view.viewpager.CirclePageIndicator;

import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.ui.user.CityChangeActivity;
import com.selnorio.sell.ui.user.adapter.PageViewFragmentAdapter;

import java.util.List;

/**
 * 
 * 指引页面
 * 
 * 
 */
public class UserGuideActivity extends BaseCommonActivity {

	private ViewPager vp;
	private CirclePageIndicator mIndicator;
	private PageViewFragmentAdapter vpAdapter;
	private List<View> views;
	private FyApplication mApplication;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.userguide);
		// This private field hides the inherited mApplication, so inside this class the name
		// refers to the FyApplication cast taken here.
		mApplication = (FyApplication) getApplication();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press counts; auto-repeats of a held key have a nonzero repeat count, so
		// they cannot start several city screens.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent(UserGuideActivity.this,
					CityChangeActivity.class);
			intent.putExtra("isFirst", 1);
            startActivity(intent);
			finish();
		}
		return false;

	}

	@Override
	protected void initView() {
		vp = (ViewPager) findViewById(R.id.viewPager);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				CorePreferences.ERROR("pagechange" + position);
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				CorePreferences.ERROR("onPageScrolled" + position);
			
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
		// The adapter gets the fragment manager, the pager itself, this activity and a fixed count
		// of 4.
		vpAdapter = new PageViewFragmentAdapter(getSupportFragmentManager(),vp,this,4);
		vp.setAdapter(vpAdapter);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// Binding makes the indicator follow the pager's current page; its own listener is
		// attached afterwards.
		mIndicator.setViewPager(vp);
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				CorePreferences.ERROR("pagechange" + position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
	}

	@Override
	protected void initData() {
	}
}
