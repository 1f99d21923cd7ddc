/*
 * Read-only counters that all default to 0 when absent; the three review counts are separate
 * fields, so a total must be summed, for example 8 good, 1 neutral and 1 bad give 10 reviews.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * Credit summary of a user (User.creditinfo): grade, credit points and the counts of good, neutral and bad reviews.
 */
public class LevelTotalInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int creditgrade;
	private int creditnum;
	private int positive;
	private int neutral;
	private int negative;

	public int getCreditgrade() {
		return creditgrade;
	}

	public int getCreditnum() {
		return creditnum;
	}

	public int getPositive() {
		return positive;
	}

	public int getNeutral() {
		return neutral;
	}

	public int getNegative() {
		return negative;
	}
}
