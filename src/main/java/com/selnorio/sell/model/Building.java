/*
 * A read-only node of the building tree under House.building; the unit list stays null when the
 * data sets none.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

import java.util.List;

/**
 * One building of a house: its number and its units.
 */
public class Building extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String buildingnumber;
	private List<Unit> unit;

	public String getBuildingnumber() {
		return buildingnumber;
	}

	public List<Unit> getUnit() {
		return unit;
	}
}
