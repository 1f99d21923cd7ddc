/*
 * Read-only model of a friend request: four strings exposed through getters. There are no setters
 * and no constructor that fills them, so any field the source data lacks stays null. Callers must
 * be ready for null before showing it.
 */
package com.selnorio.sell.ui.im.model;

import cn.rick.core.bean.BaseBean;

/**
 * One pending friend request to the user (im.getInviteApplyfriendList): the applicant's open id, name,
 * avatar and the note sent with the request.
 */
public class IMUserApplyInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String openid;
	private String username;
	private String face;
	private String note;

	public String getOpenid() {
		return openid;
	}

	public String getUsername() {
		return username;
	}

	public String getFace() {
		return face;
	}

	public String getNote() {
		return note;
	}
}
