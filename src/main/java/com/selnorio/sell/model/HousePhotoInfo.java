/*
 * Read-only holder of one photo's path; the path stays null when the data omits it.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * One photo of a house (the photo* lists of House).
 */
public class HousePhotoInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String path;

	public String getPath() {
		return path;
	}
}
