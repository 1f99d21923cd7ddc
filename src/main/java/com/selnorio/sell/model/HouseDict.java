/*
 * Read-only two-level filter structure: the group is named by its own dkey and dvalue, and its
 * options in conds each carry the dkey a search sends.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

import java.util.List;

/**
 * One house-search filter group (house.getHouseSearchDictNew): group key, caption and options.
 */
public class HouseDict extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String dkey;
	private String dvalue;
	private List<HouseSearchCondition> conds;

	public String getDkey() {
		return dkey;
	}

	public String getDvalue() {
		return dvalue;
	}

	public List<HouseSearchCondition> getConds() {
		return conds;
	}
}
