/*
 * Pairs a cell label with an int icon resource id. Both are set once in the constructor and have
 * no setters, so a cell's content is fixed.
 */
package com.selnorio.sell.ui.im.model;

import cn.rick.core.bean.BaseBean;

/**
 * One cell of the chat "more tools" grid: its label and icon resource.
 */
public class Toolmodel extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String name;
	private int image;

	public Toolmodel(String name, int image) {
		this.name = name;
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public int getImage() {
		return image;
	}
}
