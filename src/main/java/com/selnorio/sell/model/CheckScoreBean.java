/*
 * Read-only pair of point counts that both default to 0; for example 50 usable points against a
 * cost of 80 leaves 30 short.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * Answer of im.createGroupCost: the user's usable points and what creating a group costs.
 */
public class CheckScoreBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int totalusablepoint;
	private int costpoint;

	public int getTotalusablepoint() {
		return totalusablepoint;
	}

	public int getCostpoint() {
		return costpoint;
	}
}
