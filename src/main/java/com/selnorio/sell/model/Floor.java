/*
 * Read-only node under a unit; floor is a display name, and rooms stays null when the data sets
 * none.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

import java.util.List;

/**
 * One floor of a unit: its name and its rooms, left to right.
 */
public class Floor extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String floor;
	private List<Room> rooms;

	public String getFloor() {
		return floor;
	}

	public List<Room> getRooms() {
		return rooms;
	}
}
