/*
 * Pair with no setters, passed to SaveImageAsync. That task downloads getUrl() and saves under
 * getFilename() only when it was given no file name of its own.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * A picture to download: the file name to save it under and its url.
 */
public class Photo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String filename;
	private String url;

	public Photo(String filename, String url) {
		this.filename = filename;
		this.url = url;
	}

	public String getFilename() {
		return filename;
	}

	public String getUrl() {
		return url;
	}
}
