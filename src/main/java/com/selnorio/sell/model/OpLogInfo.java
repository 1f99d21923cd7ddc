/*
 * Read-only log line whose three fields are all strings with no setters. Here addtime is already
 * display text, unlike the epoch-second times of the other records.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * One operation-log line of a customer's report to a project: operator, time (display text) and what was done.
 */
public class OpLogInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String opname;
	private String addtime;
	private String opcontent;

	public String getOpname() {
		return opname;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getOpcontent() {
		return opcontent;
	}
}
