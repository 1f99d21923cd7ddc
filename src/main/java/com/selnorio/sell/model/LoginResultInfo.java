/*
 * Read-only envelope with no setters. Because result is an int, an unset result reads as 0, which
 * is never the success value 1.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * Server envelope {"result","msg","data"} whose data is the user (User). result 1 means success;
 * otherwise msg tells why and data may be null.
 */
public class LoginResultInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int result;
	private String msg;
	private User data;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public User getData() {
		return data;
	}
}
