/*
 * Shows a paged list of houses that can be narrowed by four filter pop-ups (status, region, type,
 * feature) and a keyword box. Filter selections, searches, pull gestures and a city-change
 * broadcast all write shared fields (keyWord and the four param maps) and then start GetHouseTask,
 * which reads those fields when it runs. The filter dictionary houseDicts is fetched on a
 * background thread from onResume by refreshSearchDict, which fills the pop-ups; until it is
 * loaded, tapping a filter label only shows a toast. getHouseSearchParams turns the display texts
 * chosen in a pop-up back into dictionary keys for the query. Choosing the region "near" option
 * first needs a location fix from GetLocationTask before the list reloads.
 */
package com.selnorio.sell.ui.house;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.adapter.BaseListAdapter;
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.json.JSONArray;
import cn.rick.core.reflect.ReflectUtil;
import cn.rick.core.task.BaseListAsyncTask;
import cn.rick.core.util.RefreshInfo;
import cn.rick.core.view.pulltorefresh.PullToRefreshBase;
import cn.rick.core.view.pulltorefresh.PullToRefreshListView;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.House;
import com.selnorio.sell.model.HouseDict;
import com.selnorio.sell.model.HouseSearchCondition;
import com.selnorio.sell.task.GetLocationTask;
import com.selnorio.sell.ui.house.adapter.HouseAdapter;
import com.selnorio.sell.ui.house.location.MapSearchActivity;
import com.selnorio.sell.ui.search.SearchConditionPopView;
import com.selnorio.sell.ui.util.CommonCallbackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HouseActivity extends BaseCommonActivity implements View.OnClickListener {
	// 顶部部分
	private View layout_headview;// 整个顶部部分
	private ImageView bt_back;// 返回键
	private Button bt_right;// 地图

	// 查询条件
	private TextView tv_con_house_status, tv_con_house_region, tv_con_house_type, tv_con_house_tag;// 查询条件房源状态、区域、类型
																									// 、特色
	private SearchConditionPopView searchConditionPopViewHouseStatus,
			searchConditionPopViewHouseRegion, searchConditionPopViewHouseType, searchConditionPopViewHouseTag;
	/**
	 * Written by the background thread in refreshSearchDict and read on the UI thread, hence
	 * volatile; null means not loaded, failed, or reset by a city change, and the filter labels
	 * refuse to open their pop-ups while it is null.
	 */
	private volatile List<HouseDict> houseDicts;

	/**
	 * Each map goes from a dictionary dkey to a condition dkey, built by getHouseSearchParams;
	 * null means no filter of that kind and is passed as-is to getHouseList.
	 */
	private Map<String, String> searchParamsHouseStatus, searchParamsHouseRegion, searchParamsHouseType,
			searchParamsHouseTag;// 房源状态的参数、区域参数、类型参数、特色参数
	// 搜索
	private EditText searchEditText;// 搜索栏
	private ImageView clearView;// 搜索框删除按钮（一个小X）

	// 列表部分
	private FyApplication mApp;
	private PullToRefreshListView listView;// 房源集合列表
	private HouseAdapter adapter;// 列表适配器
	private View noDataView;// 暂无数据提示界面
	private RefreshInfo refreshInfo = new RefreshInfo();
	private String keyWord;// 搜索框里面的内容
	/**
	 * Starts as null, so the first search() with an empty box still counts as a change and
	 * triggers a refresh.
	 */
	private String preKeyword; // 上一回搜索关键字

	/**
	 * A city change makes the cached dictionary and all filters stale, so everything is reset to
	 * placeholders; the dictionary is only reloaded by refreshSearchDict on the next onResume, and
	 * until then the filter labels show the network toast.
	 */
	private BroadcastReceiver city_change_receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			houseDicts = null;
			searchParamsHouseStatus = searchParamsHouseRegion = searchParamsHouseType = searchParamsHouseTag = null;
			// 重置筛选条件和配置信息
			tv_con_house_status.setText("状态");
			tv_con_house_region.setText("区域");
			tv_con_house_type.setText("类型");
			tv_con_house_tag.setText("特色");
			keyWord = null;
			// Clearing the box also fires the text watcher, which hides the clear button and calls
			// search() with an empty keyword.
			searchEditText.setText("");
			refreshData();
		}
	};

	/**
	 * The receiver registered here must be balanced by the unregisterReceiver in onDestroy,
	 * otherwise the activity leaks through the registration.
	 */
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_houses);
		mApp = (FyApplication) mApplication;
		registerReceiver(city_change_receiver, new IntentFilter("com.selnorio.action.CHANGE_CITY.sell"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(city_change_receiver);
	}

	protected void initView() {
		// 头部
		layout_headview = findViewById(R.id.layout_headview);
		bt_back = (ImageView) findViewById(R.id.bt_back);
		bt_right = (Button) findViewById(R.id.bt_right);
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		bt_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HouseActivity.this, MapSearchActivity.class);
				startActivity(intent);

			}
		});
		// 查询条件
		tv_con_house_status = (TextView) findViewById(R.id.tv_con_house_status);
		tv_con_house_region = (TextView) findViewById(R.id.tv_con_house_region);
		tv_con_house_type = (TextView) findViewById(R.id.tv_con_house_type);
		tv_con_house_tag = (TextView) findViewById(R.id.tv_con_house_tag);

		// 房源状态
		searchConditionPopViewHouseStatus = new SearchConditionPopView(this, tv_con_house_status,
				mApplication.getScreenWidth(), mApplication.getScreenHeight(),
				(int) (mApplication.getScreenHeight() * 2.0 / 5.0), new SearchConditionPopView.OnConditionSelect() {
					// The height argument above is two fifths of the screen height, e.g. 1920 px
					// gives 768; per-item onSelect is left empty because the query is rebuilt only
					// once the selection is finished in afterSelect.
					@Override
					public void onSelect(int firstPosition, int secondPosition, String firstStr, String secondStr) {
					}

					@Override
					public void afterSelect(LinkedHashMap<String, String> checkDatas) {
						// The label shows the first checked value, except that the catch-all
						// choices "不限", "全城" and "全部" restore the placeholder text because they
						// mean no filter.
						if (checkDatas != null && checkDatas.values() != null && checkDatas.values().size() > 0) {
							String value = checkDatas.values().iterator().next();
							if ("不限".equals(value) || "全城".equals(value) || "全部".equals(value)) {
								tv_con_house_status.setText("状态");
							} else {
								tv_con_house_status.setText(value);
							}
						}
						// An empty selection yields an empty map, so the status filter is dropped
						// from the next query.
						searchParamsHouseStatus = getHouseSearchParams(checkDatas);
						refreshData();
					}
				}, true, false);
		tv_con_house_status.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pop-ups have no data before refreshSearchDict succeeds, so opening one is
				// blocked and the user is told to check the network.
				if (houseDicts == null) {
					HouseActivity.this.showToast("获取配置信息失败，请检查网络!");
				} else {
					searchConditionPopViewHouseStatus.show();
				}

			}
		});

		// 区域
		searchConditionPopViewHouseRegion = new SearchConditionPopView(this, tv_con_house_region,
				mApplication.getScreenWidth(), mApplication.getScreenHeight(),
				(int) (mApplication.getScreenHeight() * 2.0 / 5.0), new SearchConditionPopView.OnConditionSelect() {
					@Override
					public void onSelect(int firstPosition, int secondPosition, String firstStr, String secondStr) {
					}

					@Override
					public void afterSelect(LinkedHashMap<String, String> checkDatas) {
						if (checkDatas != null && checkDatas.values() != null && checkDatas.values().size() > 0) {
							String value = checkDatas.values().iterator().next();
							if ("不限".equals(value) || "全城".equals(value) || "全部".equals(value)) {
								tv_con_house_region.setText("区域");
							} else {
								tv_con_house_region.setText(value);
							}
						}
						searchParamsHouseRegion = getHouseSearchParams(checkDatas);
						// Only the first dkey of the region params is tested; with an empty map
						// the key is null, and isNear(null) is false, so the list reloads
						// directly.
						String key = searchParamsHouseRegion.isEmpty() ? null : searchParamsHouseRegion.keySet().iterator().next();
						if (isNear(key)) {
							new GetLocationTask(HouseActivity.this, R.string.text_locationing, new CommonCallbackListener() {
								@Override
								public void callback(CommonResultInfo result) {
									// A result of 1 means the fix succeeded; any other value
									// undoes the "near" choice in the pop-up, the params and the
									// label, so the list is never queried with "near" and no
									// location.
									if (result.getResult() == 1) {
										// 定位成功，才刷新
										refreshData();
									} else {
										// 清除之前的附近选项
										searchConditionPopViewHouseRegion.cleanCheckDatas();
										searchParamsHouseRegion = null;
										tv_con_house_region.setText("区域");
										showToast(R.string.text_location_error);
									}
								}
							}).execute();
						} else {
							refreshData();
						}
					}
				}, false, false);
		tv_con_house_region.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (houseDicts == null) {
					HouseActivity.this.showToast("获取配置信息失败，请检查网络!");
				} else {
					searchConditionPopViewHouseRegion.show();
				}
			}
		});

		// 类型
		searchConditionPopViewHouseType = new SearchConditionPopView(this, tv_con_house_type,
				mApplication.getScreenWidth(), mApplication.getScreenHeight(),
				(int) (mApplication.getScreenHeight() * 2.0 / 5.0), new SearchConditionPopView.OnConditionSelect() {
					@Override
					public void onSelect(int firstPosition, int secondPosition, String firstStr, String secondStr) {
					}

					@Override
					public void afterSelect(LinkedHashMap<String, String> checkDatas) {
						if (checkDatas != null && checkDatas.values() != null && checkDatas.values().size() > 0) {
							String value = checkDatas.values().iterator().next();
							if ("不限".equals(value) || "全城".equals(value) || "全部".equals(value)) {
								tv_con_house_type.setText("类型");
							} else {
								tv_con_house_type.setText(value);
							}
						}
						searchParamsHouseType = getHouseSearchParams(checkDatas);
						refreshData();
					}
				}, true, false);
		tv_con_house_type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (houseDicts == null) {
					HouseActivity.this.showToast("获取配置信息失败，请检查网络!");
				} else {
					searchConditionPopViewHouseType.show();
				}
			}
		});

		// 特色
		searchConditionPopViewHouseTag = new SearchConditionPopView(this, tv_con_house_tag,
				mApplication.getScreenWidth(), mApplication.getScreenHeight(),
				(int) (mApplication.getScreenHeight() * 2.0 / 5.0), new SearchConditionPopView.OnConditionSelect() {
					@Override
					public void onSelect(int firstPosition, int secondPosition, String firstStr, String secondStr) {
					}

					@Override
					public void afterSelect(LinkedHashMap<String, String> checkDatas) {
						if (checkDatas != null && checkDatas.values() != null && checkDatas.values().size() > 0) {
							String value = checkDatas.values().iterator().next();
							if ("不限".equals(value) || "全城".equals(value) || "全部".equals(value)) {
								tv_con_house_tag.setText("特色");
							} else {
								tv_con_house_tag.setText(value);
							}
						}
						searchParamsHouseTag = getHouseSearchParams(checkDatas);
						refreshData();
					}
				}, true, false);

		tv_con_house_tag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (houseDicts == null) {
					HouseActivity.this.showToast("获取配置信息失败，请检查网络!");
				} else {
					searchConditionPopViewHouseTag.show();
				}
			}
		});

		// 房源列表
		listView = (PullToRefreshListView) findViewById(R.id.list);
		adapter = new HouseAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnRefreshListener(refreshListener);

		// 无数据时显示的view
		noDataView = findViewById(R.id.no_data);
		((TextView) noDataView.findViewById(R.id.tv_nodata)).setText(R.string.text_no_data);

		// 搜索栏
		searchEditText = (EditText) findViewById(R.id.search_input);
		clearView = (ImageView) findViewById(R.id.clear);
		clearView.setOnClickListener(this);
		searchEditText.addTextChangedListener(textWatcher);
		searchEditText.setOnEditorActionListener(editorActionListener);

	}

	@Override
	protected void initData() {
		// 加载数据
		refreshInfo.setAvgpage(20);
		refreshData();
	}

	/**
	 * Marks the load as a refresh rather than an append and starts a location fetch in parallel if
	 * none is known yet; the house task does not wait for that fetch.
	 */
	private void refreshData() {
		// 刷新数据重初始页面
		refreshInfo.refresh = true;
		if (mApp.getLocation() == null) {
			new GetLocationTask(this, 0, null).execute();
		}
		new GetHouseTask(this, listView, refreshInfo, adapter).execute();
	}

	/**
	 * With refresh false the task asks for the page held in refreshInfo.page, so rows are added to
	 * what the adapter already shows.
	 */
	private void getMoreData() {
		refreshInfo.refresh = false;
		new GetHouseTask(this, listView, refreshInfo, adapter).execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The dictionary call is a network request, so it runs off the UI thread;
		// refreshSearchDict returns at once when houseDicts is already set, so only the first
		// resume after a reset goes to the network.
		new Thread() {
			@Override
			public void run() {
				refreshSearchDict();

			}
		}.start();
	}

	/**
	 * Runs getHouseList in the background with the activity's current keyword, filters and paging,
	 * and after refresh or failure toggles the no-data view by whether the adapter holds rows.
	 */
	private class GetHouseTask extends BaseListAsyncTask<House> {

		public GetHouseTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh, BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		}

		@Override
		public List<House> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			// Fields are read when the task runs, not when it is created, so a filter changed in
			// between is already included.
			return mApp.getApi().getHouseList(keyWord, searchParamsHouseStatus, searchParamsHouseRegion,
					searchParamsHouseType, searchParamsHouseTag, refreshInfo.page, refreshInfo.getAvgpage());
		}

		@Override
		protected void onAfterRefresh(List<House> v) {
			super.onAfterRefresh(v);
			// An empty list (after a first page with nothing) shows the no-data view; an empty
			// next page leaves the rows already shown.
			if (adapter.getCount() == 0) {
				noDataView.setVisibility(View.VISIBLE);
			} else {
				noDataView.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onNetworkUnavailable() {
			super.onNetworkUnavailable();
			// On failure rows from earlier loads stay visible; the no-data view appears only when
			// nothing has been loaded at all.
			if (adapter.getCount() > 0) {
				noDataView.setVisibility(View.GONE);
			} else {
				noDataView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onHttpRequestError() {
			super.onHttpRequestError();
			if (adapter.getCount() > 0) {
				noDataView.setVisibility(View.GONE);
			} else {
				noDataView.setVisibility(View.VISIBLE);
			}
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// The house's pid is forwarded to the detail screen under the extra name "id".
			House house = (House) adapter.getItem(pos);
			Intent intent = new Intent(HouseActivity.this, HouseDetailActvity.class);
			intent.putExtra("id", house.getPid());
			startActivity(intent);
		}
	};

	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onHeaderRefresh() {
			refreshData();
		}

		@Override
		public void onFooterRefresh() {
			getMoreData();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			search();
			break;
		// The clear branch empties the box, which makes the watcher call search() first; the
		// second search() here then finds the keyword unchanged, so only the keyboard is hidden
		// again.
		case R.id.clear:
			// 清除搜索框里面的东东
			searchEditText.setText("");
			search();
			break;
		default:
			break;
		}
	}

	/**
	 * 搜索
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// An emptied box searches at once so the unfiltered list comes back; typed text only
			// shows the clear button and waits for the keyboard action.
			if (TextUtils.isEmpty(searchEditText.getText().toString())) {
				clearView.setVisibility(View.GONE);
				search();
			} else {
				clearView.setVisibility(View.VISIBLE);
			}

		}

	};

	// 搜索键盘
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Soft-keyboard actions may arrive with a null event, so the Enter key is checked only
			// when an event exists; returning true consumes the action.
			if (actionId == EditorInfo.IME_ACTION_SEND
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				search();
				return true;
			}
			return false;
		}
	};

	// 刷新查找字典
	private void refreshSearchDict() {
		// The volatile field is read once into a local so the null check and the list used stay
		// consistent.
		List<HouseDict> houseDicts = this.houseDicts;
		try {
			// The whole build runs only when no dictionary is cached, so the pop-ups keep their
			// data on later resumes; any exception is caught below and leaves houseDicts null, so
			// the next onResume tries again.
			if (houseDicts == null) {
				JSONArray searchDictInfo = mApp.getApi().getHouseSearchDictInfoNew();

				if (searchDictInfo != null) {
					houseDicts = new LinkedList<HouseDict>();
					for (int i = 0; i < searchDictInfo.length(); i++) {
						// ReflectUtil.copy fills a HouseDict from each JSON object in array order,
						// which becomes the group order in every pop-up.
						houseDicts.add((HouseDict) ReflectUtil.copy(HouseDict.class, searchDictInfo.getJSONObject(i)));
					}
					this.houseDicts = houseDicts;
				}

				// 房源状态
				LinkedHashMap<String, List<String>> searchDatas = new LinkedHashMap<String, List<String>>();
				for (HouseDict houseDict : this.houseDicts) {
					if (isStatus(houseDict.getDkey())) {
						List<String> arrays = new ArrayList<String>();
						for (HouseSearchCondition sHouseDict : houseDict.getConds()) {
							arrays.add(sHouseDict.getDvalue());
						}
						searchDatas.put(houseDict.getDvalue(), arrays);
					}
				}

				searchConditionPopViewHouseStatus.setDatas(searchDatas);

				// 区域
				searchDatas = new LinkedHashMap<String, List<String>>();
				// Without a location, or when the located city differs from the selected city,
				// only region and metro-line groups are offered; when both cities match,
				// isDistrict also admits the "near" group. A missing city in the location extras
				// never equals the selected city.
				for (HouseDict houseDict : this.houseDicts) {
					// 定位前不显示附近
					if (mApplication.getLocation() != null) {
						Bundle bundle = mApplication.getLocation().getExtras();
						String locationCity = null;
						if (bundle != null) {
							locationCity = bundle.getString("city");
						}

						// 定位城市与选定城市一致时才显示附近
						if (mApplication.getCityName().equals(locationCity)) {
							if (isDistrict(houseDict.getDkey())) {
								List<String> arrays = new ArrayList<String>();
								for (HouseSearchCondition sHouseDict : houseDict.getConds()) {
									arrays.add(sHouseDict.getDvalue());
								}
								searchDatas.put(houseDict.getDvalue(), arrays);
							}
						} else {
							if (isRegion(houseDict.getDkey()) || isMetro(houseDict.getDkey())) {
								List<String> arrays = new ArrayList<String>();
								for (HouseSearchCondition sHouseDict : houseDict.getConds()) {
									arrays.add(sHouseDict.getDvalue());
								}
								searchDatas.put(houseDict.getDvalue(), arrays);
							}
						}
					} else {
						if (isRegion(houseDict.getDkey()) || isMetro(houseDict.getDkey())) {
							List<String> arrays = new ArrayList<String>();
							for (HouseSearchCondition sHouseDict : houseDict.getConds()) {
								arrays.add(sHouseDict.getDvalue());
							}
							searchDatas.put(houseDict.getDvalue(), arrays);
						}
					}

				}
				searchConditionPopViewHouseRegion.setDatas(searchDatas);

				// 类型
				searchDatas = new LinkedHashMap<String, List<String>>();
				for (HouseDict houseDict : this.houseDicts) {
					if (isType(houseDict.getDkey())) {
						List<String> arrays = new ArrayList<String>();
						for (HouseSearchCondition sHouseDict : houseDict.getConds()) {
							arrays.add(sHouseDict.getDvalue());
						}
						searchDatas.put(houseDict.getDvalue(), arrays);
					}
				}
				searchConditionPopViewHouseType.setDatas(searchDatas);

				// 特色
				searchDatas = new LinkedHashMap<String, List<String>>();
				for (HouseDict houseDict : this.houseDicts) {
					if (isTag(houseDict.getDkey())) {
						List<String> arrays = new ArrayList<String>();
						for (HouseSearchCondition sHouseDict : houseDict.getConds()) {
							arrays.add(sHouseDict.getDvalue());
						}
						searchDatas.put(houseDict.getDvalue(), arrays);
					}
				}
				searchConditionPopViewHouseTag.setDatas(searchDatas);
			}

		} catch (Exception e) {
			CorePreferences.ERROR("获取配置信息失败", e);
			this.houseDicts = null;
		}

	}

	/**
	 * Each checked pair is (group display text, option display text); the group is found by
	 * matching its dvalue, then the option by matching a condition dvalue, and the pair becomes
	 * dict dkey to condition dkey. For example {"A": "B"}, where group "A" has dkey "house_region"
	 * and option "B" has dkey "k1", yields {"house_region": "k1"}. Pairs with no match are
	 * dropped, and the first match wins when texts repeat.
	 */
	public Map<String, String> getHouseSearchParams(LinkedHashMap<String, String> checkDatas) {

		Map<String, String> params = new HashMap<String, String>();

		for (Map.Entry<String, String> entry : checkDatas.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			HouseDict tHouseDict = null;
			for (HouseDict houseDict : this.houseDicts) {
				if (houseDict.getDvalue().equals(key)) {
					tHouseDict = houseDict;
					break;
				}
			}

			if (tHouseDict != null) {
				for (HouseSearchCondition sConditionDict : tHouseDict.getConds()) {
					if (sConditionDict.getDvalue().equals(value)) {
						params.put(tHouseDict.getDkey(), sConditionDict.getDkey());
						break;
					}
				}
			}

		}

		return params;
	}

	// 区域检查
	private boolean isRegion(String value) {
		if ("house_region".equals(value)) {
			return true;
		} else {
			return false;
		}
	}

	// 附近检查
	private boolean isNear(String value) {
		if ("house_near".equals(value)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Any dkey beginning with "line" counts as a metro line, so each line can be its own group in
	 * the region pop-up.
	 */
	private boolean isMetro(String value) {
		if (value.startsWith("line")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Region, metro lines and "near" together make up the region pop-up when the located city
	 * matches the selected one.
	 */
	private boolean isDistrict(String dkey) {
		return isRegion(dkey) || isMetro(dkey) || isNear(dkey);
	}

	// 状态
	private boolean isStatus(String value) {
		if ("house_status".equals(value)) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isType(String value) {
		if ("house_type".equals(value))
			return true;
		return false;
	}

	private boolean isTag(String value) {
		if ("house_tag".equals(value)) {
			return true;
		} else {
			return false;
		}
	}

	// 搜索框的搜索功能
	private void search() {
		// The trimmed text is compared with the last searched keyword, so repeated submits of the
		// same text, e.g. "abc " after "abc", cause no reload; the keyboard is hidden either way.
		keyWord = searchEditText.getText().toString().trim();
		if (!keyWord.equals(preKeyword)) {
			preKeyword = keyWord;
			// 更新列表
			refreshData();
		}
		hideKeyboard();
	}

	// 隐藏键盘
	private void hideKeyboard() {
		// Hiding uses the search box's window token, so it works only while that view is attached
		// to a window.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}

}
