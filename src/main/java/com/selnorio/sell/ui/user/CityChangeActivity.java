/*
 * Lists the cities from CityManager in a plain text list. initData relies on the adapter that
 * initView created. It fills the list at once from what is loaded, then fills it again when
 * GetCityTask finishes. A tap stores the city in FyApplication, broadcasts the change and closes
 * the screen.
 */
package com.selnorio.sell.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.rick.core.activity.BaseCommonActivity;

import com.selnorio.sell.MenuActivity;
import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.constant.ActionCode;
import com.selnorio.sell.model.CityInfo;
import com.selnorio.sell.task.GetCityTask;
import com.selnorio.sell.tools.CityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Choose the working city. A pick is saved and announced with ACTION_CHANGE_CITY; on the first
 * run (isFirst=1) it goes on to the main menu.
 */
public class CityChangeActivity extends BaseCommonActivity {

	private ListView lv_city;
	private ArrayAdapter<String> adapter;
	/**
	 * Kept in step with the adapter's rows, so a clicked position indexes both of them.
	 */
	private List<CityInfo> cities = new ArrayList<CityInfo>();

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_city_change);
	}

	@Override
	protected void initView() {
		lv_city = (ListView) findViewById(R.id.lv_city);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		lv_city.setAdapter(adapter);
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((FyApplication) mApplication).setCity(cities.get(position).getFullname());
				sendBroadcast(new Intent(ActionCode.ACTION_CHANGE_CITY));
				// isFirst is 1 only when the first-run guide opened this screen. Otherwise the
				// screen just closes and returns to its caller.
				if (getIntent().getIntExtra("isFirst", 0) == 1) {
					startActivity(new Intent(CityChangeActivity.this, MenuActivity.class));
				}
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		// The cities already held are shown at once, so the list is not empty while the task runs.
		showCities();
		GetCityTask task = new GetCityTask(this, R.string.msg_loading);
		task.setCityFinishListener(new GetCityTask.GetCityFinishListener() {
			@Override
			public void onFinish() {
				showCities();
			}
		});
		task.execute();
	}

	/**
	 * The rows are cleared and rebuilt from the same list that is assigned to cities, so positions
	 * stay aligned after a refresh.
	 */
	private void showCities() {
		CityManager manager = CityManager.getInstance();
		manager.ensureCityDataLoaded();
		cities = manager.getCities();
		adapter.clear();
		for (CityInfo city : cities) {
			adapter.add(city.getName());
		}
		adapter.notifyDataSetChanged();
	}
}
