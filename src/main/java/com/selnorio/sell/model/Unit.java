/*
 * Read-only building unit: getUnit() gives its name and getFloor() its Floor list, which is null
 * until filled.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

import java.util.List;

/**
 * One unit of a building: its name and its floors.
 */
public class Unit extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String unit;
	private List<Floor> floor;

	public String getUnit() {
		return unit;
	}

	public List<Floor> getFloor() {
		return floor;
	}
}
