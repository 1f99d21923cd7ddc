/*
 * Mutable holder of two PerformanceBean values, with a setter for each. Callers must null-check
 * getTop1() and getYou() before reading counters, because nothing here substitutes an empty bean.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * Answer of index.businessData: the best agent's counters (top1) and the current user's (you).
 * Either may be null when the server leaves it out.
 */
public class StatisticPerformance extends BaseBean {

	private static final long serialVersionUID = 1L;

	private PerformanceBean top1;
	private PerformanceBean you;

	public PerformanceBean getTop1() {
		return top1;
	}

	public void setTop1(PerformanceBean top1) {
		this.top1 = top1;
	}

	public PerformanceBean getYou() {
		return you;
	}

	public void setYou(PerformanceBean you) {
		this.you = you;
	}
}
