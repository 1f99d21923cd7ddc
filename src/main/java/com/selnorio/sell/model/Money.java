/*
 * Read-only money record. num stays the server's text rather than a number, status is an int whose
 * codes are not interpreted here, and addtime counts seconds, not milliseconds.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * One commission or withdrawal record (my.getSalaryList / my.getCashList): what it is for, the amount,
 * its status and when (epoch seconds).
 */
public class Money extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String num;
	private int status;
	private long addtime;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getNum() {
		return num;
	}

	public int getStatus() {
		return status;
	}

	public long getAddtime() {
		return addtime;
	}
}
