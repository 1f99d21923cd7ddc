/*
 * Fixed pair set only by the constructor, with no setters. getKey() returns the value the choice
 * stands for and getName() its label.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * One choice of a drop-down filter: the value it stands for (key) and its label (name).
 */
public class SelectItem extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String key;
	private String name;

	public SelectItem(String key, String name) {
		this.key = key;
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}
}
