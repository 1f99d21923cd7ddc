/*
 * Read-only review record; a missing type reads 0, which counts as neutral, and a missing addtime
 * reads 0.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * One credit review of the user (my.getCreditList): its text, type 1 good, 0 neutral or -1 bad, and
 * when (epoch seconds).
 */
public class CreditInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String id;
	private String content;
	private int type;
	private long addtime;

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public int getType() {
		return type;
	}

	public long getAddtime() {
		return addtime;
	}
}
