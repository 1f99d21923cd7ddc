/*
 * Read-only holder of one image path, which stays null when the data has none.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * One partner-project logo of the home page (index.getProjectIcon).
 */
public class HomeHouseBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String path;

	public String getPath() {
		return path;
	}
}
