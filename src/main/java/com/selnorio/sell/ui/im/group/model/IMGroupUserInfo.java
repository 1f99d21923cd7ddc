/*
 * Describes one cell of a group-member grid: a member, the group owner, or an add or delete action
 * cell, told apart by u_type. It is plain getters and setters. GroupUserGridViewAdapter reads
 * u_type, u_avater, u_fremarkname, u_nickname and imgResId to draw the cell, and openid to request
 * a removal.
 */
package com.selnorio.sell.ui.im.group.model;

import cn.rick.core.bean.BaseBean;

/**
 * im群成员 
 */
public class IMGroupUserInfo extends BaseBean {
	
	private int u_type;//用户类型，0表示普通成员、1表示群主，2表示邀请常驻、3表示删除常驻
	private String openid;//用户Id
	private String u_nickname;//用户昵称
	private String u_avater;//用户头像
	private String u_mtag;//用户经营标签
	private String u_fremarkname;//用户备注名字
	/**
	 * When the viewer is the owner, the grid shows this picture instead of u_avater for u_type 2
	 * and 3 cells.
	 */
	private int imgResId;// 头像资源id，用于IM群组中“+”或“-”的图片显示
	
	public static final int U_TYPE_MASTER = 1;//群主
	public static final int U_TYPE_MEMBER = 0;//普通成员
	public static final int U_TYPE_OPERATE_ADD=2;//操作新增常驻
	public static final int U_TYPE_OPERATE_DELETE=3;//操作删除常驻
	
	//群成员的当前操作角色(透传数据)
	public static final int CURR_OPRATE_ROLE_MEMBER = 0;//群成员判断
	/**
	 * The adapter compares these values with its own role field, not with this class's
	 * curr_oprate_role.
	 */
	public static final int CURR_OPRATE_ROLE_MASTER = 1;//群主判断
	public static final int CURR_OPRATE_ROLE_OUTER_USER = 2;//非群成员判断
	
	/**
	 * Defaults to 0, which is CURR_OPRATE_ROLE_MEMBER.
	 */
	private int curr_oprate_role;//当前操作角色
	
	public int getImgResId() {
		return imgResId;
	}
	public void setImgResId(int imgResId) {
		this.imgResId = imgResId;
	}
	public int getCurr_oprate_role() {
		return curr_oprate_role;
	}
	public void setCurr_oprate_role(int curr_oprate_role) {
		this.curr_oprate_role = curr_oprate_role;
	}
	public int getU_type() {
		return u_type;
	}
	public void setU_type(int u_type) {
		this.u_type = u_type;
	}
	public String getOpenid() {
		return openid;
	}
	public void setOpenid(String openid) {
		this.openid = openid;
	}
	public String getU_nickname() {
		return u_nickname;
	}
	public void setU_nickname(String u_nickname) {
		this.u_nickname = u_nickname;
	}
	public String getU_avater() {
		return u_avater;
	}
	public void setU_avater(String u_avater) {
		this.u_avater = u_avater;
	}
	public String getU_mtag() {
		return u_mtag;
	}
	public void setU_mtag(String u_mtag) {
		this.u_mtag = u_mtag;
	}
	public String getU_fremarkname() {
		return u_fremarkname;
	}
	public void setU_fremarkname(String u_fremarkname) {
		this.u_fremarkname = u_fremarkname;
	}
}
