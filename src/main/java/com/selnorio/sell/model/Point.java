/*
 * Read-only points record. An unfilled type reads as 0, which is neither the income value 1 nor
 * the spending value 2, so callers need a third case. addtime is in seconds.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * One points record (my.getPointList): what it is for, the number of points, type 1 income or 2
 * spending, and when (epoch seconds).
 */
public class Point extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private int num;
	private int type;
	private long addtime;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getNum() {
		return num;
	}

	public int getType() {
		return type;
	}

	public long getAddtime() {
		return addtime;
	}
}
