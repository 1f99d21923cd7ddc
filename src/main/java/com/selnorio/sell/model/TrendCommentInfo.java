/*
 * Read-only comment filled as part of TrendInfo's comment list. It has an id but, unlike
 * TrendInfo, no equals override, so two copies of the same comment compare by identity only.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * One comment under a trend (TrendInfo.comment): who wrote it, the text, and when (epoch seconds).
 */
public class TrendCommentInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String id;
	private String uid;
	private String openid;
	private String realname;
	private String avatar;
	private String content;
	private long addtime;

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getOpenid() {
		return openid;
	}

	public String getRealname() {
		return realname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public long getAddtime() {
		return addtime;
	}
}
