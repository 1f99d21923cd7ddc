/*
 * Read-only option: dkey is the value to send and dvalue the text to show, so a changed label
 * never affects the request.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * One option of a house-search filter group: the key sent to the server and its label.
 */
public class HouseSearchCondition extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String dkey;
	private String dvalue;

	public String getDkey() {
		return dkey;
	}

	public String getDvalue() {
		return dvalue;
	}
}
