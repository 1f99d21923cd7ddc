/*
 * Holds three counters for one agent. The no-argument constructor leaves every counter at 0, and
 * the three-argument one sets them in the order report, visit, deal. There are no setters, so the
 * constructors are the only way this code assigns them.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * Report, visit and deal counters of one agent (part of index.businessData). The key "totlavisit" is
 * spelled as the server sends it.
 */
public class PerformanceBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int totalreport;
	private int totlavisit;
	private int totaldeal;

	public PerformanceBean() {
	}

	public PerformanceBean(int totalreport, int totlavisit, int totaldeal) {
		this.totalreport = totalreport;
		this.totlavisit = totlavisit;
		this.totaldeal = totaldeal;
	}

	public int getTotalreport() {
		return totalreport;
	}

	public int getTotlavisit() {
		return totlavisit;
	}

	public int getTotaldeal() {
		return totaldeal;
	}
}
