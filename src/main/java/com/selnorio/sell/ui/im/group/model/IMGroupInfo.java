/*
 * Holds one group's details as plain fields with getters and setters and no logic of its own.
 * GroupGridViewAdapter reads groupname, face and faceResId to draw a grid cell. Member counts are
 * stored as strings, so parse them before comparing. memberlist can be set through either
 * setMembers or setMemberlist, and both write the same field.
 */
package com.selnorio.sell.ui.im.group.model;

import cn.rick.core.bean.BaseBean;

import java.util.List;

public class IMGroupInfo extends BaseBean {

	private String groupname;//群名称
	private String groupid;//群id
	private String membernum;//群成员数目
	private String maxmembernum;//群最大成员数目
	/**
	 * Null until one of its two setters is called.
	 */
	private List<IMGroupUserInfo> memberlist;
	private String face;//群头像 
	/**
	 * Starts at 0 when nothing assigns it.
	 */
	private int type = 0;//群类型
	/**
	 * Defaults to 0. GroupGridViewAdapter shows this drawable only when it equals
	 * R.drawable.icon_more_group; otherwise it loads face.
	 */
	private int faceResId;// 头像资源id，用于IM中“+”的图片显示
	private String groupownname;//群主名字
	private String groupposition;//发布群的位置
	private String groupdesc;//群描述
	private String pic;//群二维码图片地址
	private String share_url;//群分享地址
	
	public String getGroupname() {
		return groupname;
	}
	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}
	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public String getMembernum() {
		return membernum;
	}
	public void setMembernum(String membernum) {
		this.membernum = membernum;
	}
	public String getMaxmembernum() {
		return maxmembernum;
	}
	public void setMaxmembernum(String maxmembernum) {
		this.maxmembernum = maxmembernum;
	}
	/**
	 * Returns the stored list itself, so changes made through it also change this object's list.
	 */
	public List<IMGroupUserInfo> getMemberlist() {
		return memberlist;
	}
	public void setMembers(List<IMGroupUserInfo> memberlist) {
		this.memberlist = memberlist;
	}
	public String getFace() {
		return face;
	}
	public void setFace(String face) {
		this.face = face;
	}
	public int getFaceResId() {
		return faceResId;
	}
	public void setFaceResId(int faceResId) {
		this.faceResId = faceResId;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getGroupownname() {
		return groupownname;
	}
	public void setGroupownname(String groupownname) {
		this.groupownname = groupownname;
	}
	public String getGroupposition() {
		return groupposition;
	}
	public void setGroupposition(String groupposition) {
		this.groupposition = groupposition;
	}
	public String getGroupdesc() {
		return groupdesc;
	}
	public void setGroupdesc(String groupdesc) {
		this.groupdesc = groupdesc;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public void setMemberlist(List<IMGroupUserInfo> memberlist) {
		this.memberlist = memberlist;
	}
	public String getShare_url() {
		return share_url;
	}
	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}
	
}
