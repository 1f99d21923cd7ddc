/*
 * Read-only city record that carries both display names and the request key, so one object serves
 * labels and requests; lat and lng default to 0.0 when absent, not -1 as in House.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * One supported city (user.getCity): short display name, full name (the stored city id, e.g.
 * "suzhou"), the key sent to the server as "city", and its centre.
 */
public class CityInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String name;
	private String fullname;
	private String key;
	private double lat;
	private double lng;

	public String getName() {
		return name;
	}

	public String getFullname() {
		return fullname;
	}

	public String getKey() {
		return key;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
