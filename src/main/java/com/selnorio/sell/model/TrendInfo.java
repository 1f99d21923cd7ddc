/*
 * Post of the trends feed that a screen can change in place. Setters exist for id, content,
 * pictures, like count and comment count, while the author fields and the lists of likers and
 * comments have no setters. Identity rests on id alone, so an updated copy finds the listed post
 * through equals, and that post can then be replaced or have its counts set.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

import java.util.List;

/**
 * One post of the trends feed. pid > 0 means the author is a project; isFriend is 2 for the user's
 * own posts (deletable); zan holds the likers' names; addtime is in epoch seconds. Two TrendInfo are equal when
 * their ids are, so a copy received in a broadcast finds the listed item.
 */
public class TrendInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String id;
	private String uid;
	private String openid;
	private int pid;
	private String realname;
	private String avatar;
	private String content;
	private long addtime;
	private List<String> pic;
	private int zan_count;
	private List<String> zan;
	private int comment_count;
	private List<TrendCommentInfo> comment;
	private int isFriend;
	private String share_url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public String getOpenid() {
		return openid;
	}

	public int getPid() {
		return pid;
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

	public void setContent(String content) {
		this.content = content;
	}

	public long getAddtime() {
		return addtime;
	}

	public List<String> getPic() {
		return pic;
	}

	public void setPic(List<String> pic) {
		this.pic = pic;
	}

	public int getZan_count() {
		return zan_count;
	}

	public void setZan_count(int zan_count) {
		this.zan_count = zan_count;
	}

	public List<String> getZan() {
		return zan;
	}

	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public List<TrendCommentInfo> getComment() {
		return comment;
	}

	public int getIsFriend() {
		return isFriend;
	}

	public String getShare_url() {
		return share_url;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// A null id makes the post equal only to itself. A post without an id therefore never
		// matches a listed one, not even another post whose id is null.
		if (!(o instanceof TrendInfo) || id == null) {
			return false;
		}
		return id.equals(((TrendInfo) o).id);
	}

	@Override
	public int hashCode() {
		// Hashes the id only, matching equals. A null id hashes to 0, which stays consistent
		// because a null-id post equals nothing but itself.
		return id == null ? 0 : id.hashCode();
	}
}
