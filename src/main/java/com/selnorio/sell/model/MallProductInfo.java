/*
 * Read-only tile data with no setters: getPath() gives the image to draw and getUrl() the page a
 * tap opens.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * One score-mall product tile of the home page (index.getProductsList): image path and the page it opens.
 */
public class MallProductInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String path;
	private String url;

	public String getPath() {
		return path;
	}

	public String getUrl() {
		return url;
	}
}
