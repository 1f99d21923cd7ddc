/*
 * Read-only holder; totalcash is an int whose unit the code does not state, and it reads 0 when
 * the data omits it.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * Withdrawal summary of a user (User.cashinfo): total already withdrawn.
 */
public class CashTotalInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int totalcash;

	public int getTotalcash() {
		return totalcash;
	}
}
