/*
 * Read-only record of one team member, with no setters. Every field except addtime is a string.
 * addtime is in seconds and needs multiplying by 1000 for a millisecond clock such as Date, so
 * 1000 s becomes 1000000 ms.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * One agent who joined with the user's invitation code (my.getTeam), and when (epoch seconds).
 */
public class TeamModel extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String u_id;
	private String u_nickname;
	private String u_realname;
	private String u_avater;
	private String u_username;
	private long addtime;

	public String getU_id() {
		return u_id;
	}

	public String getU_nickname() {
		return u_nickname;
	}

	public String getU_realname() {
		return u_realname;
	}

	public String getU_avater() {
		return u_avater;
	}

	public String getU_username() {
		return u_username;
	}

	public long getAddtime() {
		return addtime;
	}
}
