/*
 * Read-only push message with no setters. Since isread is an int defaulting to 0, a message whose
 * flag was never filled reads as unread. addtime is in seconds, so it must be multiplied by 1000
 * before use with a millisecond clock such as Date.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * One push / system message (my.getPushMessageList). t is the kind ("link" opens the url in o,
 * "project" opens the house whose id is in o); isread 1 means read; addtime is in epoch seconds.
 */
public class Message extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String t;
	private String o;
	private String title;
	private String content;
	private long addtime;
	private int isread;

	public String getT() {
		return t;
	}

	public String getO() {
		return o;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public long getAddtime() {
		return addtime;
	}

	public int getIsread() {
		return isread;
	}
}
