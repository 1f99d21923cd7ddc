/*
 * Read-only room row in which even the area and prices are strings, kept exactly as sent. Any
 * sorting or arithmetic needs parsing first, and homestatus must be compared with the exact status
 * strings.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * One room of the sales-control table. homestatus is "待售", "已售" or "已定"; "roonname" is spelled as
 * the server sends it. All values are display text.
 */
public class Room extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String roonname;
	private String homestatus;
	private String hometype;
	private String area;
	private String price;
	private String totalprice;

	public String getRoonname() {
		return roonname;
	}

	public String getHomestatus() {
		return homestatus;
	}

	public String getHometype() {
		return hometype;
	}

	public String getArea() {
		return area;
	}

	public String getPrice() {
		return price;
	}

	public String getTotalprice() {
		return totalprice;
	}
}
