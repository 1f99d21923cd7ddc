/*
 * Carries one customer follow-up note. Content is the only field with a setter, so id and addtime
 * keep whatever value the object was filled with.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * One follow-up note of a customer (customer.getCustomerLog). addtime is in epoch seconds.
 */
public class LogData extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String id;
	private String content;
	private long addtime;

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getAddtime() {
		return addtime;
	}
}
