/*
 * Process-wide city list. initializeInstance must be called first with the application context,
 * because loadLocalCityData casts that context to FyApplication to reach the cached server answer.
 * ensureCityDataLoaded fills the list only while it is empty, and setCityData replaces the list
 * wholesale. The lookups scan it linearly by fullname or name and return null, "" or 0,0 when
 * nothing matches.
 */
package com.selnorio.sell.tools;

import android.content.Context;
import android.text.TextUtils;

import cn.rick.core.constant.CorePreferences;
import cn.rick.core.json.JSONArray;
import cn.rick.core.reflect.ReflectUtil;
import cn.rick.core.util.store.IOUtil;

import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.CityInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The cities the app works in. "fullname" is the pinyin name kept as the chosen city, "name" the
 * short Chinese name, "key" the API's city parameter. The list comes from user.getCity; until it
 * has come, the cached answer or the bundled assets/cities.json stands in.
 */
public class CityManager {

	private static CityManager instance;
	private final Context context;
	private List<CityInfo> cities = new ArrayList<CityInfo>();

	private CityManager(Context context) {
		this.context = context;
	}

	public static void initializeInstance(Context context) {
		instance = new CityManager(context);
	}

	/**
	 * Returns null until initializeInstance has run.
	 */
	public static CityManager getInstance() {
		return instance;
	}

	public synchronized void ensureCityDataLoaded() {
		if (cities.isEmpty()) {
			loadLocalCityData();
		}
	}

	public synchronized void loadLocalCityData() {
		try {
			// Prefers the cached server answer. The bundled assets file is read only when that
			// cache is null or empty.
			String data = ((FyApplication) context).getApi().getVirtualCityCache();
			if (TextUtils.isEmpty(data)) {
				InputStream in = context.getAssets().open("cities.json");
				data = new String(IOUtil.toByteArray(in), "UTF-8");
				in.close();
			}
			JSONArray array = new JSONArray(data);
			List<CityInfo> list = new ArrayList<CityInfo>();
			for (int i = 0; i < array.length(); i++) {
				list.add(ReflectUtil.copy(CityInfo.class, array.getJSONObject(i)));
			}
			// Swaps the list in only after every entry has parsed. A bad entry therefore leaves
			// the previous list in place, and the error is only logged.
			cities = list;
		} catch (Exception e) {
			CorePreferences.ERROR(e);
		}
	}

	public synchronized void setCityData(List<CityInfo> list) {
		// Keeps the caller's list object itself. It must not be null, since isEmpty and every
		// lookup iterate it.
		cities = list;
	}

	public synchronized List<CityInfo> getCities() {
		return cities;
	}

	private synchronized CityInfo findByFullname(String fullname) {
		for (CityInfo city : cities) {
			// getFullname() is called on every entry, so entries must carry a fullname. A null
			// argument simply matches nothing.
			if (city.getFullname().equals(fullname)) {
				return city;
			}
		}
		return null;
	}

	private synchronized CityInfo findByName(String name) {
		for (CityInfo city : cities) {
			if (city.getName().equals(name)) {
				return city;
			}
		}
		return null;
	}

	public boolean isCityNameValid(String name) {
		return findByName(name) != null;
	}

	public String getFullnameByName(String name) {
		CityInfo city = findByName(name);
		return city == null ? null : city.getFullname();
	}

	public String getNameByFullname(String fullname) {
		CityInfo city = findByFullname(fullname);
		// Unlike the other lookups, an unknown city yields an empty string rather than null, so
		// the result can be shown directly.
		return city == null ? "" : city.getName();
	}

	public String getKeyByFullname(String fullname) {
		CityInfo city = findByFullname(fullname);
		return city == null ? null : city.getKey();
	}

	/**
	 * [0] latitude, [1] longitude of the city; 0,0 for an unknown one.
	 */
	public double[] getLocationByFullname(String fullname) {
		CityInfo city = findByFullname(fullname);
		return city == null ? new double[] { 0, 0 } : new double[] { city.getLat(), city.getLng() };
	}
}
