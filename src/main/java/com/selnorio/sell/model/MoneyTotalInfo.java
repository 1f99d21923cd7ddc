/*
 * Read-only commission totals kept as whole ints with no setters. Both read 0 until the object is
 * filled.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * Commission summary of a user (User.salaryinfo): commission received and commission still pending.
 */
public class MoneyTotalInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int getsalary;
	private int waitsalary;

	public int getGetsalary() {
		return getsalary;
	}

	public int getWaitsalary() {
		return waitsalary;
	}
}
