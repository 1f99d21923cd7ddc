/*
 * Shows one housing project's details and routes the user to the screens that act on it. The
 * project id arrives in the launching intent, and GetHouseDetailTask fetches the project in the
 * background and parses it into mHouse. fillView then fills every section from that object. A
 * broadcast on the refresh action repeats the fetch and the fill, so each fill step has to be safe
 * to run again on the same views. FavTask sends the subscribe toggle and sets the checkbox to
 * match the server's answer, while the inFavTask flag stops the checkbox from starting a second
 * request while one is running.
 */
package com.selnorio.sell.ui.house;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.json.JSONException;
import cn.rick.core.json.JSONObject;
import cn.rick.core.reflect.ReflectException;
import cn.rick.core.reflect.ReflectUtil;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.TimeUtil;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.scaleablescrollview.HeaderScaleController;
import cn.rick.core.view.scaleablescrollview.HeaderScaleScrollView;
import cn.rick.core.view.text.ExpandableTextView;

import com.selnorio.sell.LoginActivity;
import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.CacheHouseXieyi;
import com.selnorio.sell.model.House;
import com.selnorio.sell.model.HousePhotoInfo;
import com.selnorio.sell.task.FYAsyncTask;
import com.selnorio.sell.tools.TelUtil;
import com.selnorio.sell.ui.custom.HouseCustomerActivity;
import com.selnorio.sell.ui.custom.HouseRegCustomerActivity;
import com.selnorio.sell.ui.house.adapter.HousePicAdapter;
import com.selnorio.sell.ui.house.adapter.HouseTypeAdapter;
import com.selnorio.sell.ui.trends.TrendsOfUserActivity;
import com.selnorio.sell.ui.util.ShareOperation;
import com.selnorio.sell.ui.web.CommonWebActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 楼盘详情
 * 
 */
public class HouseDetailActvity extends BaseCommonActivity implements
		OnClickListener {

	private ViewPager mPager;
	private HeaderScaleScrollView headerScaleScrollView;
	private HeaderScaleController controller;
	private HeadNavigateView head_view;

	private TextView tv_pic_num;
	private ImageView icon_coming_soon;
	private TextView text_price;
	private TextView text_avg_price;
	private TextView text_avg_price_label;
	private TextView text_judge;
	private TextView text_finish;
	private TextView text_coopers;
	private TextView text_intents;
	private TextView text_reg;
	private View layout_cooperation_rules;
	private ExpandableTextView tv_sellobject;
	private TextView tv_expand;
	private TextView text_preferential;
	private TextView text_house_params;
	private TextView text_address;
	private TextView text_house_sellpoint;
	private View call_manager_layout;

	private TextView tv_bring;
	private TextView tv_arrival;
	private TextView tv_prizebring;
	private TextView tv_prizetrade;
	private TextView text_distance;
	private TextView timeView;

	private TextView tv_rule_prizebring_amount;

	private TextView tv_rule_commission_amount;

	private TextView tv_rule_prizetrade_amount;

	private TextView tv_rule_report_desc;

	private TextView tv_rule_visit_desc;

	private TextView tv_rule_deal_desc;

	private LinearLayout layout_house_type;
	private TextView text_more_housetype;

	private HousePicAdapter picAdapter;
	private HouseTypeAdapter houseTypeAdapter;

	/**
	 * The parsed project, or null until the first successful fetch. fillView, the click handlers
	 * and both tasks all read this field, so none of them should run before a fetch has filled it.
	 */
	private House mHouse;

	/**
	 * Intent extra key that initData reads to get the project id.
	 */
	public static final String INTENT_HOUSE_ID = "id";

	/**
	 * Project id taken from the launching intent. It stays null if the extra is missing, and that
	 * null is still passed to the detail request.
	 */
	private String hId;

	private CheckBox cb_fav;

	/**
	 * Unregisters the receiver that preparedCreate registered; the two calls must stay paired, or
	 * the receiver leaks with this activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refresh_house);
	}

	/**
	 * Sets the layout, caches the typed application object and starts listening for refresh
	 * broadcasts.
	 */
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_house_details);
		mApp = (FyApplication) mApplication;
		registerReceiver(refresh_house, new IntentFilter(
				"com.selnorio.action.refresh_house_detail.sell"));
	}

	/**
	 * Runs a new detail fetch whenever the refresh action is broadcast. Any exception from
	 * starting the task is logged and swallowed so the broadcast cannot crash the screen.
	 */
	private BroadcastReceiver refresh_house = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				new GetHouseDetailTask(HouseDetailActvity.this).execute();
			} catch (Exception e) {
				CorePreferences.ERROR("", e);
			}
		}
	};

	/**
	 * The application object cast to its concrete type. It is assigned in preparedCreate, and
	 * initView, fillView and both tasks depend on that having happened.
	 */
	private FyApplication mApp;

	/**
	 * Looks up every view, sizes the header photo pager from the screen width and wires the click
	 * targets that don't depend on project data.
	 */
	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.setTvTitleText(R.string.title_house_detail);
		head_view.getBtn_left().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headerScaleScrollView = (HeaderScaleScrollView) findViewById(R.id.scroll_view);
		controller = (HeaderScaleController) findViewById(R.id.controller);
		controller.setAnimationCacheEnabled(false);
		headerScaleScrollView.setAnimationCacheEnabled(false);

		// 最小高度
		int visibleH = (int) (mApplication.getScreenWidth() / 10.0f * 5);
		// The pager is pulled up by a fifth of the screen width. With a width of 1080 the minimum
		// visible height above is 540 and this margin is 216.
		int headerMarginTop = (int) (mApplication.getScreenWidth() / 10.0f * 2);
		mPager = (ViewPager) findViewById(R.id.pager);
		// 初始高度
		ViewGroup.LayoutParams par = mPager.getLayoutParams();
		// Integer division happens before the multiply, so the height rounds down in steps of 8: a
		// width of 1075 gives 107 * 8 = 856, not 860.
		par.height = mApp.getScreenWidth() / 10 * 8;

		// ViewPager的布局参数
		RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) mPager
				.getLayoutParams();
		// This cast returns the same params object that was just given a height, so both changes
		// apply together. It throws if the pager's parent is not a RelativeLayout.
		layoutparams.topMargin = -headerMarginTop;

		// The controller is handed the pager, the scroll view, the bottom layout and the minimum
		// height, and from these it manages the header's scaling.
		controller.setHeader(mPager, headerScaleScrollView,
				findViewById(R.id.layout_buttom), visibleH);

		tv_pic_num = (TextView) findViewById(R.id.tv_pic_num);
		icon_coming_soon = (ImageView) findViewById(R.id.icon_coming_soon);
		text_price = (TextView) findViewById(R.id.text_price);
		text_avg_price = (TextView) findViewById(R.id.text_avg_price);
		text_avg_price_label = (TextView) findViewById(R.id.text_avg_price_label);
		text_judge = (TextView) findViewById(R.id.text_judge);
		text_finish = (TextView) findViewById(R.id.text_finish);
		text_coopers = (TextView) findViewById(R.id.text_coopers);
		text_intents = (TextView) findViewById(R.id.text_intents);
		text_reg = (TextView) findViewById(R.id.text_reg);
		layout_cooperation_rules = findViewById(R.id.layout_cooperation_rules);
		tv_sellobject = (ExpandableTextView) findViewById(R.id.tv_sellobject);
		tv_expand = (TextView) findViewById(R.id.tv_expand);
		text_preferential = (TextView) findViewById(R.id.text_preferential);
		text_house_params = (TextView) findViewById(R.id.text_house_params);
		text_address = (TextView) findViewById(R.id.text_address);
		text_house_sellpoint = (TextView) findViewById(R.id.text_house_sellpoint);

		// These listeners are set once here, so the switch in onClick must keep a case for each of
		// these ids.
		layout_cooperation_rules.setOnClickListener(this);
		text_house_params.setOnClickListener(this);
		text_address.setOnClickListener(this);

		call_manager_layout = findViewById(R.id.call_manager_layout);
		call_manager_layout.setOnClickListener(this);

		findViewById(R.id.layout_reg).setOnClickListener(this);
		findViewById(R.id.layout_xieyi).setOnClickListener(this);
		findViewById(R.id.layout_xiaokongbiao).setOnClickListener(this);
		findViewById(R.id.layout_trend).setOnClickListener(this);

		tv_bring = (TextView) findViewById(R.id.tv_bring);
		tv_arrival = (TextView) findViewById(R.id.tv_arrival);
		tv_prizebring = (TextView) findViewById(R.id.tv_prizebring);
		tv_prizetrade = (TextView) findViewById(R.id.tv_prizetrade);
		text_distance = (TextView) findViewById(R.id.text_distance);
		timeView = (TextView) findViewById(R.id.time);

		tv_rule_prizebring_amount = (TextView) findViewById(R.id.tv_rule_prizebring_amount);

		tv_rule_commission_amount = (TextView) findViewById(R.id.tv_rule_commission_amount);

		tv_rule_prizetrade_amount = (TextView) findViewById(R.id.tv_rule_prizetrade_amount);

		tv_rule_report_desc = (TextView) findViewById(R.id.tv_rule_report_desc);

		tv_rule_visit_desc = (TextView) findViewById(R.id.tv_rule_visit_desc);

		tv_rule_deal_desc = (TextView) findViewById(R.id.tv_rule_deal_desc);

		cb_fav = (CheckBox) findViewById(R.id.cb_fav);

		layout_house_type = (LinearLayout) findViewById(R.id.layout_house_type);
		text_more_housetype = (TextView) findViewById(R.id.text_more_housetype);

	}

	/**
	 * Reads the project id before starting the first fetch, because the task's background call
	 * passes hId straight to the API.
	 */
	@Override
	protected void initData() {
		if (getIntent() != null) {
			hId = getIntent().getStringExtra(INTENT_HOUSE_ID);
		}
		new GetHouseDetailTask(this).execute();
	}

	/**
	 * Fills every section from mHouse. A refresh calls it again, and it replaces the photo adapter
	 * and the listeners each time.
	 */
	private void fillView() {

		// The photos from all six categories are joined in a fixed order, and any category that is
		// null is skipped.
		picAdapter = new HousePicAdapter(this, mHouse, controller);
		List<HousePhotoInfo> pics = new ArrayList<HousePhotoInfo>();
		if (mHouse.getPhotoimpression() != null) {
			pics.addAll(mHouse.getPhotoimpression());
		}
		if (mHouse.getPhotoreality() != null) {
			pics.addAll(mHouse.getPhotoreality());
		}
		if (mHouse.getPhotoHomeSimple() != null) {
			pics.addAll(mHouse.getPhotoHomeSimple());
		}
		if (mHouse.getPhotosupport() != null) {
			pics.addAll(mHouse.getPhotosupport());
		}
		if (mHouse.getPhototemplate() != null) {
			pics.addAll(mHouse.getPhototemplate());
		}
		if (mHouse.getPhototraffic() != null) {
			pics.addAll(mHouse.getPhototraffic());
		}

		// The counter below is set from the adapter's count after the list has been loaded into
		// it, so it shows the full total.
		mPager.setAdapter(picAdapter);
		picAdapter.addAll(pics);
		picAdapter.notifyDataSetChanged();
		tv_pic_num.setText("1/" + picAdapter.getCount());

		mPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// position is zero-based, hence the +1: the third page of 12 reads "3/12".
				tv_pic_num.setText((position + 1) + "/" + picAdapter.getCount());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		head_view.getBtn_right().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The share text and link both embed the project name and pid. This listener reads
				// mHouse when tapped, so after a refresh it shares the newly loaded project.
				String shareMsg = "[" + mHouse.getName()
						+ "优质房源推荐] 买房啊，选房呀，安居品质房源品鉴！" + mHouse.getName()
						+ "优质房源现正发售：";
				ShareOperation.shareMessageDirect(HouseDetailActvity.this,
						findViewById(android.R.id.content), "买房啊，卖房啊，找'安居'",
						shareMsg, mHouse.getPic(),
						"http://www.house-share.example/index.php?m=touch&c=share&a=project&pid="
								+ mHouse.getPid(),
						mApplication, null);

			}
		});

		// A status of 1 shows the coming-soon badge; onClick checks the same value to send
		// registration and agreement taps to the waiting screen.
		if (mHouse.getProjectstatus() == 1) {
			icon_coming_soon.setVisibility(View.VISIBLE);
		} else {
			icon_coming_soon.setVisibility(View.GONE);
		}

		head_view.setTvTitleText(mHouse.getName());
		// The commission shows only for a logged-in user; otherwise red login-prompt text is
		// shown, and a placeholder if the commission is empty.
		if (!TextUtils.isEmpty(mHouse.getCommision())) {
			if (mApp.getLoginUser() != null) {
				text_price.setText(mHouse.getCommision() + "");
			} else {
				text_price.setText(Html.fromHtml("<font color='red'>请登录后查看</font>"));
			}
		} else {
			text_price.setText("待定");
		}
		// The price label always comes from the project, and only the price value falls back to
		// the placeholder.
		text_avg_price_label.setText(mHouse.getPriceunit());
		if (!TextUtils.isEmpty(mHouse.getPrice())) {
			text_avg_price.setText(mHouse.getPrice() + "");
		} else {
			text_avg_price.setText("待定");
		}
		text_judge.setText(mHouse.getJudge());
		text_address.setText(mHouse.getAddress());
		text_finish.setText(mHouse.getCommisioncycle());
		text_coopers.setText(mHouse.getCoopers());
		text_intents.setText(mHouse.getIntents());
		// An empty visit requirement falls back to a fixed default text instead of a blank field.
		if (!StringUtils.isEmpty(mHouse.getIsok_value())) {
			tv_bring.setText(mHouse.getIsok_value());
		} else {
			tv_bring.setText("无须带看");
		}
		tv_arrival.setText(mHouse.getArrival());

		// The bonus fields in the summary area are only shown or hidden here, and their amounts
		// are written further down in the rules section.
		if (TextUtils.isEmpty(mHouse.getPrizebring())) {
			tv_prizebring.setVisibility(View.GONE);
		} else {
			tv_prizebring.setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(mHouse.getPrizetrade())) {
			tv_prizetrade.setVisibility(View.GONE);
		} else {
			tv_prizetrade.setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(mHouse.getDistance())) {
			text_distance.setVisibility(View.GONE);
		} else {
			text_distance.setVisibility(View.VISIBLE);
			text_distance.setText(mHouse.getDistance());
		}

		// Both timestamps are formatted as year-month-day and placed into a single string resource
		// that shows the active period.
		timeView.setText(mApp.getString(R.string.text_work_time, TimeUtil
				.toDateWithFormat(mHouse.getStarttime(), "yyyy-MM-dd"), TimeUtil
				.toDateWithFormat(mHouse.getEndtime(), "yyyy-MM-dd")));

		text_preferential.setText(mHouse.getDiscount());
		text_address.setText(mHouse.getAddress());

		// Each reward and rule line is hidden when its value is empty and shown again otherwise,
		// so a refresh that fills a field brings the view back.
		if (!TextUtils.isEmpty(mHouse.getPrizebring())) {
			tv_rule_prizebring_amount.setVisibility(View.VISIBLE);
			tv_rule_prizebring_amount.setText(Html
					.fromHtml("带看奖：<font color='red'>"
							+ mHouse.getPrizebring() + "</font>元"));
		} else {
			tv_rule_prizebring_amount.setVisibility(View.GONE);
		}

		// This uses the same login check as the top price field, so the commission stays hidden in
		// both places when no user is logged in.
		if (!TextUtils.isEmpty(mHouse.getCommision())) {
			if (mApp.getLoginUser() != null) {
				tv_rule_commission_amount.setText(Html
						.fromHtml("佣金：<font color='red'>"
								+ mHouse.getCommision() + "</font>"));
			} else {
				tv_rule_commission_amount.setText(Html
						.fromHtml("佣金：<font color='red'>请登录后查看</font>"));
			}

		} else {
			tv_rule_commission_amount.setText("佣金：待定");
		}
		if (!TextUtils.isEmpty(mHouse.getPrizetrade())) {
			tv_rule_prizetrade_amount.setVisibility(View.VISIBLE);
			tv_rule_prizetrade_amount.setText(Html
					.fromHtml("成交奖：<font color='red'>"
							+ mHouse.getPrizetrade()
							+ "</font>元"));
		} else {
			tv_rule_prizetrade_amount.setVisibility(View.GONE);
		}

		// The rule texts come from the server as HTML, which is rendered and not shown as raw
		// tags.
		if (!TextUtils.isEmpty(mHouse.getRule_report())) {
			tv_rule_report_desc.setVisibility(View.VISIBLE);
			tv_rule_report_desc.setText(Html.fromHtml(mHouse.getRule_report()));
		} else {
			tv_rule_report_desc.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(mHouse.getRule_visit())) {
			tv_rule_visit_desc.setVisibility(View.VISIBLE);
			tv_rule_visit_desc.setText(Html.fromHtml(mHouse.getRule_visit()));
		} else {
			tv_rule_visit_desc.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(mHouse.getRule_deal())) {
			tv_rule_deal_desc.setVisibility(View.VISIBLE);
			tv_rule_deal_desc.setText(Html.fromHtml(mHouse.getRule_deal()));
		} else {
			tv_rule_deal_desc.setVisibility(View.GONE);
		}

		// The expand button appears only when the text view reports more content than it shows.
		// Its tag holds the current expanded state.
		tv_sellobject.setText(Html.fromHtml(mHouse.getSellobject()));
		tv_sellobject
				.setTextLineListener(new ExpandableTextView.TextLineListener() {

					@Override
					public void hasMore(boolean has, boolean isShowMax) {
						// With has true and isShowMax false the button reads "more" and its tag is
						// false. One tap then flips the tag to true, sets the collapse label and
						// opens the text over 300 ms.
						if (has) {
							tv_expand.setText(isShowMax ? "收起" : "更多");
							tv_expand.setVisibility(View.VISIBLE);
							tv_expand.setTag(isShowMax);
							tv_expand.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// The tag is read before it is flipped, so the branch below
									// acts on the state as it was before this tap.
									boolean isExtended = (Boolean) v.getTag();
									tv_expand.setTag(!isExtended);
									if (isExtended) {
										tv_expand.setText("更多");
										tv_sellobject.hide(300);
									} else {
										tv_expand.setText("收起");
										tv_sellobject.show(300);
									}
								}
							});
						} else {
							tv_expand.setVisibility(View.GONE);
						}

					}
				});

		text_house_sellpoint.setText(mHouse.getMerit());

		// The manager row appears only when a phone number exists. If the manager's name is empty,
		// an empty string is placed in the label.
		if (!TextUtils.isEmpty(mHouse.getManagerphone())) {
			call_manager_layout.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_manager))
					.setText(getResources().getString(
							R.string.title_call_manager,
							TextUtils.isEmpty(mHouse.getManager()) ? ""
									: mHouse.getManager()));
		} else {
			call_manager_layout.setVisibility(View.GONE);
		}

		// The listener is set for everyone, but the row is hidden when logged out, and onClick
		// checks the login again.
		findViewById(R.id.layout_my_reg).setOnClickListener(this);
		if (mApp.getLoginUser() != null) {
			findViewById(R.id.layout_my_reg).setVisibility(View.VISIBLE);
			text_reg.setText(mHouse.getHouseregers() + "");
			cb_fav.setVisibility(View.VISIBLE);
			// A subscribe value of 1 means the project is already followed, so the box starts
			// checked.
			cb_fav.setChecked(mHouse.getSubscribe() == 1);
			cb_fav.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					// Changes made while a fav request is running, including ones the task itself
					// makes when applying the server's answer, do not start another request.
					if (!inFavTask) {
						new FavTask(HouseDetailActvity.this, isChecked)
								.execute();
					}
				}

			});
		} else {
			findViewById(R.id.layout_my_reg).setVisibility(View.GONE);
			cb_fav.setVisibility(View.GONE);
		}
		fillHouseTypeView();
	}

	/**
	 * Builds one row per floor plan straight into a LinearLayout, without a list view. It does
	 * nothing when the project has no floor-plan photos, and in that case the old rows and the
	 * link text are left as they were.
	 */
	private void fillHouseTypeView() {

		if (mHouse.getPhotohome() != null && mHouse.getPhotohome().size() > 0) {
			houseTypeAdapter = new HouseTypeAdapter(this);
			houseTypeAdapter.addAll(mHouse.getPhotohome());

			// 刷新时先清掉上次加入的户型
			layout_house_type.removeAllViews();
			for (int i = 0; i < houseTypeAdapter.getList().size(); i++) {
				final int position = i;
				// Each row is built by the adapter's drop-down view with no view to recycle. The
				// captured index opens the floor-plan screen at that plan.
				View view = houseTypeAdapter.getDropDownView(i, null, null);
				layout_house_type.addView(view, new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						jumpHouseType(position);
					}
				});
			}
			// The link label includes the number of floor plans in red: three plans give "查看全部"
			// followed by a red 3 and "种户型".
			text_more_housetype.setOnClickListener(this);
			text_more_housetype.setText(Html.fromHtml("查看全部"
					+ "<font color='red'>" + mHouse.getPhotohome().size()
					+ "</font>种户型"));
		}
	}

	/**
	 * Opens the floor-plan screen with the whole project and the index to start at. The more-plans
	 * link passes 0.
	 */
	private void jumpHouseType(int position) {
		Intent intent = new Intent(this, HouseTypeActivity.class);
		intent.putExtra("house", mHouse);
		intent.putExtra("position", position);
		startActivity(intent);
	}

	/**
	 * Collects the image URL of each entry in the project's h_types list, keeping their order.
	 */
	private ArrayList<String> getPicList() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < mHouse.getH_types().size(); i++) {
			list.add(mHouse.getH_types().get(i).getP_url());
		}
		return list;
	}

	/**
	 * Handles every click target registered with this activity. Each case except the manager call
	 * passes the whole project object to the next screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Only opens the registrant list for a logged-in user whose project has at least one
		// registrant; otherwise the tap does nothing.
		case R.id.layout_my_reg:
			if (mApp.getLoginUser() != null) {
				if (mHouse.getHouseregers() > 0) {
					Intent intent = new Intent(this,
							HouseCustomerActivity.class);
					intent.putExtra("house", mHouse);
					startActivity(intent);
				}
			}
			break;
		case R.id.text_house_params:
			Intent intent = new Intent(this, HouseParameterActivity.class);
			intent.putExtra("house", mHouse);
			startActivity(intent);
			break;
		case R.id.text_address:
			// The map opens only when neither coordinate equals -1; otherwise the tap is ignored.
			if (mHouse.getLat() != -1 && mHouse.getLng() != -1) {
				Intent mapIntent = new Intent(this, AddressMapActivity.class);
				mapIntent.putExtra("house", mHouse);
				startActivity(mapIntent);
			}
			break;
		case R.id.text_more_housetype:
			jumpHouseType(0);
			break;
		// Starts a call to the manager's number with a confirmation dialog, which the helper
		// builds.
		case R.id.call_manager_layout:// 联系经理
			TelUtil.getCallIntent(mHouse.getManagerphone(),
					R.string.text_call_dialog_title, this, null);

			break;

		// Logged-out users go to login first. For a coming-soon project the waiting screen opens;
		// otherwise the user must accept the agreement once per project and city before reaching
		// registration.
		case R.id.layout_reg:
			if (mApp.getLoginUser() == null) {
				Intent loginIntent = new Intent(HouseDetailActvity.this,
						LoginActivity.class);
				startActivity(loginIntent);
			} else {
				if (mHouse.getProjectstatus() == 1) {
					Intent waitingIntent = new Intent(HouseDetailActvity.this,
							HouseWaitingForSellActivity.class);
					waitingIntent.putExtra("house", mHouse);
					startActivity(waitingIntent);
				} else {
					// The cache key combines the project pid with the current city key, so
					// accepting the agreement for a project in one city does not count for
					// another.
					CacheHouseXieyi xieyi = new CacheHouseXieyi(
							mHouse.getPid(), mApp.getCityKey());
					if (mApp.hasAddedRegXieyi(xieyi)) {
						Intent regIntent = new Intent(HouseDetailActvity.this,
								HouseRegCustomerActivity.class);
						regIntent.putExtra("house", mHouse);
						startActivity(regIntent);
					} else {
						Intent xieyiIntent = new Intent(HouseDetailActvity.this,
								HouseXieyiActivity.class);
						xieyiIntent.putExtra("house", mHouse);
						startActivity(xieyiIntent);
					}
				}

			}

			break;
		// Outside the coming-soon case, the agreement page for this pid opens in the web screen
		// with sharing and the toolbar turned off.
		case R.id.layout_xieyi:

			if (mHouse.getProjectstatus() == 1) {
				Intent waitingIntent = new Intent(HouseDetailActvity.this,
						HouseWaitingForSellActivity.class);
				waitingIntent.putExtra("house", mHouse);
				startActivity(waitingIntent);
			} else {
				Intent webIntent = new Intent(HouseDetailActvity.this,
						CommonWebActivity.class);
				webIntent.putExtra(CommonWebActivity.INTENT_URL,
						"http://www.house-share.example/index.php?m=touch&c=xieyi&a=project&pid="
								+ mHouse.getPid());
				webIntent.putExtra(CommonWebActivity.INTENT_TITLE, "协议");
				webIntent.putExtra(CommonWebActivity.INTENT_NO_SHARE, true);
				webIntent.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR, true);
				startActivity(webIntent);
			}

			break;
		case R.id.layout_xiaokongbiao:
			Intent sellStatusIntent = new Intent(HouseDetailActvity.this,
					HouseSellStatus.class);
			sellStatusIntent.putExtra("house", mHouse);
			startActivity(sellStatusIntent);
			break;

		case R.id.layout_trend:
			Intent trendsIntent = new Intent(HouseDetailActvity.this,
					TrendsOfUserActivity.class);
			trendsIntent.putExtra("house", mHouse);
			startActivity(trendsIntent);
			break;
		}
	}

	/**
	 * Set by FavTask's constructor and cleared after its post-execute, which guards the checkbox
	 * listener in fillView.
	 */
	boolean inFavTask = false;

	/**
	 * Sends a subscribe or unsubscribe for the current project and sets the checkbox to match the
	 * server's answer.
	 */
	class FavTask extends FYAsyncTask<CommonResultInfo> {

		private boolean isFav;

		/**
		 * The flag is raised when the task is created, before execute, so a change made between
		 * creation and start is also ignored.
		 */
		public FavTask(Context context, boolean isFav) {
			super(context, R.string.text_loading_house_detail);
			this.isFav = isFav;
			inFavTask = true;
		}

		/**
		 * After a request error the box goes back to the state it had before the user's tap.
		 */
		@Override
		protected void commonDealError() {
			super.commonDealError();
			cb_fav.setChecked(!isFav);
		}

		/**
		 * A result of 1 keeps the requested state and any other result reverts it, and both show
		 * the server's message. On a null result only the error toast appears and the box is left
		 * unchanged.
		 */
		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			if (result != null) {

				if (result.getResult() == 1) {
					cb_fav.setChecked(isFav);
				} else {
					cb_fav.setChecked(!isFav);
				}
				HouseDetailActvity.this.showToast(result.getMsg());

			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		/**
		 * isFav is the checkbox state after the user's tap, so true asks the server to subscribe.
		 */
		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return mApp.getApi().fav(isFav, mHouse.getPid());
		}

		/**
		 * The flag is cleared only after the parent's post-execute has run, so checkbox changes
		 * made during that step are not sent as new requests.
		 */
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			inFavTask = false;
		}

	}

	/**
	 * Fetches the project by hId and either fills the screen or closes the activity.
	 */
	class GetHouseDetailTask extends FYAsyncTask<CommonResultInfo> {

		public GetHouseDetailTask(Context context) {
			super(context, R.string.text_loading_house_detail);
		}

		/**
		 * A result of 1 with data is parsed into mHouse; a non-1 result, a null result or a null
		 * house after parsing closes the screen.
		 */
		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			if (result != null) {

				if (result.getResult() == 1) {
					try {
						// If the data is empty or parsing fails, mHouse keeps its old value. On a
						// refresh the last loaded project is filled again, and on the first load
						// mHouse is still null, so the screen closes.
						if (!TextUtils.isEmpty(result.getData()))
							mHouse = (House) ReflectUtil.copy(House.class,
									new JSONObject(result.getData()));
					} catch (ReflectException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (mHouse != null) {
						fillView();
					} else {
						HouseDetailActvity.this.finish();
					}

				} else {
					ActivityUtil.showToast(context, result.getMsg());
					HouseDetailActvity.this.finish();
				}

			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
				HouseDetailActvity.this.finish();
			}
		}

		/**
		 * Runs in the background and passes hId, which may be null, to the API.
		 */
		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return mApp.getApi().getHouseDetail(hId);
		}

		/**
		 * Any request error shows a toast and closes the activity, even during a refresh of a
		 * project that already loaded.
		 */
		@Override
		protected void commonDealError() {
			super.commonDealError();
			HouseDetailActvity.this.showToast(R.string.text_loading_error);
			HouseDetailActvity.this.finish();
		}
	}
}
