/*
 * Draws a sales-status grid for one building unit of the House passed in the intent, with one row
 * per floor and one colored cell per room, plus a pop-up selector to switch building and unit.
 * buildingIDX and unitIDX are the shared selection state: fillBuildingAndUnit shows their labels,
 * createTablerows rebuilds the grid from them, and showRoomParam uses them for the room pop-up
 * title. initData fills the selector with each building's unit names and starts at building 0,
 * unit 0. Choosing another pair updates both indexes and redraws, and tapping a room cell opens a
 * full-screen pop-up with that room's details, created once and then reused.
 */
package com.selnorio.sell.ui.house;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.util.ViewUtil;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.sell.R;
import com.selnorio.sell.model.Building;
import com.selnorio.sell.model.Floor;
import com.selnorio.sell.model.House;
import com.selnorio.sell.model.Room;
import com.selnorio.sell.model.Unit;
import com.selnorio.sell.ui.search.SearchConditionPopView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class HouseSellStatus extends BaseCommonActivity implements
		View.OnClickListener {

	public static final String INTENT_HOUSE = "house";

	private House mHouse;
	private TableLayout tablelayout;
	private HeadNavigateView head_view;
	private SearchConditionPopView searchConditionPopView;
	/**
	 * Indexes into mHouse.getBuilding() and into that building's unit list; both start at 0 and
	 * change only through the selector's onSelect callback.
	 */
	private int buildingIDX, unitIDX;
	private View layout_building_unit;
	private TextView tv_building, tv_unit;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_house_sell_status);
	}

	@Override
	protected void initView() {
		tablelayout = (TableLayout) findViewById(R.id.tablelayout);
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		layout_building_unit = findViewById(R.id.layout_building_unit);
		tv_building = (TextView) findViewById(R.id.tv_building);
		tv_unit = (TextView) findViewById(R.id.tv_unit);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		mHouse = (House) getIntent().getSerializableExtra(INTENT_HOUSE);
		// The title is set before the building check, so a House with no buildings still gets a
		// title but no grid and no selector.
		head_view.setTvTitleText(mHouse.getName() + "销控表");
		if (mHouse.getBuilding() == null || mHouse.getBuilding().size() <= 0)
			return;
		// The listener refers to searchConditionPopView, which is assigned a few lines later; this
		// works because no click can be handled until initData has returned.
		layout_building_unit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchConditionPopView.show();
			}
		});
		fillBuildingAndUnit();

		// These calls read index 0 of the building, unit and floor lists, so the first building
		// needs at least one unit and that unit at least one floor.
		createTablerows();
		// The pop-up gets the screen size and a height of two fifths of the screen height, e.g. a
		// 1920 px tall screen gives 768 px.
		searchConditionPopView = new SearchConditionPopView(this,
				layout_building_unit, mApplication.getScreenWidth(),
				mApplication.getScreenHeight(),
				(int) (mApplication.getScreenHeight() * 2.0 / 5.0),
				new SearchConditionPopView.OnConditionSelect() {

					@Override
					public void onSelect(int firstPosition, int secondPosition,
							String firstStr, String secondStr) {
						// firstPosition and secondPosition are taken as building and unit indexes,
						// matching the order in which searchDatas is built below.
						buildingIDX = firstPosition;
						unitIDX = secondPosition;
						fillBuildingAndUnit();
						createTablerows();
					}

					@Override
					public void afterSelect(
							LinkedHashMap<String, String> checkDatas) {
					}
				}, false);
		// LinkedHashMap keeps buildings in list order so a selector position matches the same
		// index in mHouse.getBuilding(); keys are building numbers, so two buildings with the same
		// number would collapse into one entry and break that match.
		LinkedHashMap<String, List<String>> searchDatas = new LinkedHashMap<String, List<String>>();
		for (Building building : mHouse.getBuilding()) {
			List<String> arrays = new ArrayList<String>();
			for (Unit unit : building.getUnit()) {
				arrays.add(unit.getUnit());
			}
			searchDatas.put(building.getBuildingnumber(), arrays);
		}
		searchConditionPopView.setDatas(searchDatas);
		// Starts the selector on building 0, unit 0, the same pair the grid was first drawn with.
		searchConditionPopView.setDefaultSelect(0, 0);
	}

	private void fillBuildingAndUnit() {
		tv_building.setText(mHouse.getBuilding().get(buildingIDX)
				.getBuildingnumber());
		tv_unit.setText(mHouse.getBuilding().get(buildingIDX).getUnit()
				.get(unitIDX).getUnit());
	}

	/**
	 * Rebuilds the grid from scratch; removeAllViews drops the previous unit's rows so a new
	 * selection does not append below them.
	 */
	private void createTablerows() {
		tablelayout.removeAllViews();
		Unit unit = mHouse.getBuilding().get(buildingIDX).getUnit()
				.get(unitIDX);
		// The column count comes from floor 0 only, and each floor draws its rooms 0 up to that
		// count, so every floor needs at least that many rooms and any extra rooms are not drawn.
		// For example, 4 rooms on floor 0 give a header row of one label cell plus one title cell
		// spanning 4 columns.
		int rooms = unit.getFloor().get(0).getRooms().size();
		int floors = unit.getFloor().size();
		TableRow tr = new TableRow(this);
		tr.addView(createFirstCellOfRow("楼层"));
		tr.addView(createRowTitle(rooms));
		tablelayout.addView(tr);

		for (int i = 0; i < floors; i++) {
			Floor f = unit.getFloor().get(i);
			tr = new TableRow(this);
			tr.addView(createFirstCellOfRow(f.getFloor()));
			for (int j = 0; j < rooms; j++) {
				Room room = f.getRooms().get(j);
				tr.addView(createRoomCellOfRow(room));
			}
			tablelayout.addView(tr);
		}
	}

	private TextView createFirstCellOfRow(String text) {
		// 5 and 2 are given to ViewUtil.dip2pix with the app's display metrics for padding and
		// margin; all three cell builders use the same values so the cells line up.
		int paddingTopBottom = ViewUtil.dip2pix(mApplication.getMetrics(), 5);
		int margin = ViewUtil.dip2pix(mApplication.getMetrics(), 2);
		TextView tv = new TextView(this);
		TableRow.LayoutParams params = new TableRow.LayoutParams(1,
				TableRow.LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, margin, margin, margin);
		tv.setLayoutParams(params);
		tv.setPadding(0, paddingTopBottom, 0, paddingTopBottom);
		tv.setBackgroundResource(R.color.gray_light);
		tv.setTextAppearance(this, R.style.font13_title_d);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		return tv;
	}

	/**
	 * Room cells are the only cells given the activity as click listener and a Room tag, which
	 * onClick depends on.
	 */
	private TextView createRoomCellOfRow(Room room) {
		int paddingTopBottom = ViewUtil.dip2pix(mApplication.getMetrics(), 5);
		int margin = ViewUtil.dip2pix(mApplication.getMetrics(), 2);
		TextView tv = new TextView(this);
		TableRow.LayoutParams params = new TableRow.LayoutParams(1,
				TableRow.LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, margin, margin, margin);
		tv.setLayoutParams(params);
		tv.setPadding(0, paddingTopBottom, 0, paddingTopBottom);
		tv.setTextAppearance(this, R.style.font13_title_d);
		tv.setText(room.getRoonname());
		// The constant-first equals tolerates a null status; "待售" and any unmatched status, null
		// included, share one color, while "已售" and "已定" each get their own.
		if ("待售".equals(room.getHomestatus())) {
			tv.setBackgroundResource(R.color.title_select);
		} else if ("已售".equals(room.getHomestatus())) {
			tv.setBackgroundResource(R.color.red_light);
		} else if ("已定".equals(room.getHomestatus())) {
			tv.setBackgroundResource(R.color.purple);
		} else {
			tv.setBackgroundResource(R.color.title_select);
		}
		tv.setTag(room);
		tv.setOnClickListener(this);
		tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		return tv;
	}

	private TextView createRowTitle(int spanCols) {
		int paddingTopBottom = ViewUtil.dip2pix(mApplication.getMetrics(), 5);
		int margin = ViewUtil.dip2pix(mApplication.getMetrics(), 2);
		TextView tv = new TextView(this);
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		params.setMargins(margin, margin, margin, margin);
		// The span makes this single title cell cover all the room columns of the rows below it.
		params.span = spanCols;
		tv.setLayoutParams(params);
		tv.setPadding(0, paddingTopBottom, 0, paddingTopBottom);
		tv.setBackgroundResource(R.color.gray_light);
		tv.setTextAppearance(this, R.style.font13_title_d);
		tv.setText("房间号");
		tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		return tv;
	}

	/**
	 * Built lazily on the first room tap and reused afterwards; the tv_ fields belong to its
	 * content view and stay null until then.
	 */
	private PopupWindow popupWindow;
	private TextView tv_title, tv_room, tv_room_type, tv_room_area,
			tv_avg_price, tv_sum_price;

	@Override
	public void onClick(View view) {
		// Only room cells register this listener, so the tag here is always the Room the cell was
		// built for.
		if (view instanceof TextView) {
			Room room = (Room) view.getTag();
			showRoomParam(room);
		}
	}

	private void showRoomParam(Room room) {
		if (popupWindow == null) {
			popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			View contentView = LayoutInflater.from(this).inflate(
					R.layout.pop_room_param, null);
			popupWindow.setContentView(contentView);
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			// The window is focusable, and outside touches are off; dismissal is wired instead to
			// black_alpha_view inside the content layout.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(false);

			tv_title = (TextView) contentView.findViewById(R.id.tv_title);
			tv_room = (TextView) contentView.findViewById(R.id.tv_room);
			tv_room_type = (TextView) contentView.findViewById(R.id.tv_room_type);
			tv_room_area = (TextView) contentView.findViewById(R.id.tv_room_area);
			tv_avg_price = (TextView) contentView.findViewById(R.id.tv_avg_price);
			tv_sum_price = (TextView) contentView.findViewById(R.id.tv_sum_price);

			contentView.findViewById(R.id.black_alpha_view).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							popupWindow.dismiss();

						}
					});
		}
		// The title uses the current selection, which is the building and unit whose grid holds
		// the tapped cell, since every reselection redraws the grid.
		Building building = mHouse.getBuilding().get(buildingIDX);
		Unit unit = building.getUnit().get(unitIDX);
		tv_title.setText(mHouse.getName() + building.getBuildingnumber()
				+ unit.getUnit());
		tv_room.setText(getResources().getString(R.string.text_room,
				room.getRoonname()));
		tv_room_type.setText(getResources().getString(
				R.string.text_room_type,
				room.getHometype()));
		tv_room_area.setText(getResources().getString(
				R.string.text_room_area,
				room.getArea()));
		tv_avg_price.setText(getResources().getString(
				R.string.text_room_avg_price,
				room.getPrice()));
		tv_sum_price.setText(getResources().getString(
				R.string.text_room_sum_price,
				room.getTotalprice()));
		// Shown centered on the activity's content root; with MATCH_PARENT in both directions the
		// pop-up fills the window.
		popupWindow.showAtLocation((View) findViewById(android.R.id.content),
				Gravity.CENTER, 0, 0);
	}

}
