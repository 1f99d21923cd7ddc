/*
 * Read-only entry; did is the value that Client.quyu and Client.huxing list, and dvalue is the
 * text shown for it.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * One dictionary entry of common.getDict (bank, region or room type): id and label.
 */
public class HouseSecondConditionDict extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String did;
	private String dvalue;

	public String getDid() {
		return did;
	}

	public String getDvalue() {
		return dvalue;
	}
}
