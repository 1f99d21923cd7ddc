/*
 * Read-only sign-in state. An unfilled staus reads as 0, so a missing value cannot be told apart
 * from "not signed today".
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * Daily sign-in state of a user (User.qiandao): staus (spelled as the server sends it) is 0 when not
 * signed today and 1 when signed; num is the points a sign-in gives.
 */
public class SignInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int staus;
	private int num;

	public int getStaus() {
		return staus;
	}

	public int getNum() {
		return num;
	}
}
