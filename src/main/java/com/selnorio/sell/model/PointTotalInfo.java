/*
 * Read-only points totals kept as ints. Both read 0 until the object is filled, which looks the
 * same as a user with no points.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * Points summary of a user (User.pointinfo): usable points and points that have expired.
 */
public class PointTotalInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int totalusablepoint;
	private int totaloverpoint;

	public int getTotalusablepoint() {
		return totalusablepoint;
	}

	public int getTotaloverpoint() {
		return totaloverpoint;
	}
}
