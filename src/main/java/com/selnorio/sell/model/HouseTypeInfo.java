/*
 * Read-only floor-plan record in which every field is a string taken as sent, so area and prices
 * carry whatever units the text holds. Nothing here parses them, so sorting or comparing by price
 * or area needs parsing by the caller.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * One floor plan of a house (House.photohome): picture url, name, area, layout, orientation (cx),
 * total price (zj), down payment (sf), merits and sell status (ss), all as display text.
 */
public class HouseTypeInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String p_url;
	private String p_name;
	private String p_area;
	private String p_layout;
	private String p_cx;
	private String p_zj;
	private String p_sf;
	private String p_merit;
	private String p_ss;

	public String getP_url() {
		return p_url;
	}

	public String getP_name() {
		return p_name;
	}

	public String getP_area() {
		return p_area;
	}

	public String getP_layout() {
		return p_layout;
	}

	public String getP_cx() {
		return p_cx;
	}

	public String getP_zj() {
		return p_zj;
	}

	public String getP_sf() {
		return p_sf;
	}

	public String getP_merit() {
		return p_merit;
	}

	public String getP_ss() {
		return p_ss;
	}
}
