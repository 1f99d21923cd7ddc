/*
 * Serializable profile record for one user, filled and read through plain getters and setters:
 * string fields for identity and contact data, nested summary objects for points, salary, cash,
 * credit and sign-in, lists for tags and work history, and int flags. getShowName is the one
 * method with logic, picking the display label from the remark name or the nickname. Fields get no
 * defaults beyond Java's, so every object and String field is null and every int is 0 until set.
 */
package com.selnorio.sell.model;

import android.text.TextUtils;

import cn.rick.core.bean.BaseBean;

import java.util.List;

public class User extends BaseBean {

	/**
	 * 用户相关信息
	 */
	private static final long serialVersionUID = -1766057704183637289L;
	private String u_id;
	private String u_username;
	private String u_realname;
	private String u_nickname;
	private String u_openId;
	/**
	 * Apart from its getter and setter, this is read only by getShowName, where a non-empty value
	 * takes priority over u_nickname.
	 */
	private String u_remarkname;
	private String u_avater;
	private String u_gender;
	/**
	 * Held as a String, not a number, so any arithmetic on it needs parsing first, and parsing
	 * fails if the value is null or not numeric.
	 */
	private String u_money;
	private PointTotalInfo pointinfo;
	private MoneyTotalInfo salaryinfo;
	private CashTotalInfo cashinfo;
	private LevelTotalInfo creditinfo;
	private SignInfo qiandao;
	private String u_city;
	private String u_address;
	private String u_idnum;
	/**
	 * Plain int, so an unset value reads as 0 rather than null and cannot be told apart from a
	 * real zero; the same holds for u_isfriend and u_type below.
	 */
	private int u_topiccount;
	/**
	 * Both lists are stored and returned by reference, so a caller that edits the list from
	 * getU_tag or getU_workexperience changes this object too.
	 */
	private List<String> u_tag;
	private List<ExperienceInfo> u_workexperience;
	private String u_phone;
	private String u_cpname;
	private String u_cpavater;
	private String u_cpposition;
	private String u_reccode;
	private String u_shopname;
	private int u_isfriend;
	private int u_type;

	public String getU_id() {
		return u_id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}

	public String getU_username() {
		return u_username;
	}

	public void setU_username(String u_username) {
		this.u_username = u_username;
	}

	public String getU_realname() {
		return u_realname;
	}

	public void setU_realname(String u_realname) {
		this.u_realname = u_realname;
	}

	public String getU_avater() {
		return u_avater;
	}

	public void setU_avater(String u_avater) {
		this.u_avater = u_avater;
	}

	public String getU_gender() {
		return u_gender;
	}

	public void setU_gender(String u_gender) {
		this.u_gender = u_gender;
	}

	public String getU_money() {
		return u_money;
	}

	public void setU_money(String u_money) {
		this.u_money = u_money;
	}

	public String getU_city() {
		return u_city;
	}

	public void setU_city(String u_city) {
		this.u_city = u_city;
	}

	public String getU_address() {
		return u_address;
	}

	public void setU_address(String u_address) {
		this.u_address = u_address;
	}

	public PointTotalInfo getPointinfo() {
		return pointinfo;
	}

	public void setPointinfo(PointTotalInfo pointinfo) {
		this.pointinfo = pointinfo;
	}

	public MoneyTotalInfo getSalaryinfo() {
		return salaryinfo;
	}

	public void setSalaryinfo(MoneyTotalInfo salaryinfo) {
		this.salaryinfo = salaryinfo;
	}

	public CashTotalInfo getCashinfo() {
		return cashinfo;
	}

	public void setCashinfo(CashTotalInfo cashinfo) {
		this.cashinfo = cashinfo;
	}

	public LevelTotalInfo getCreditinfo() {
		return creditinfo;
	}

	public void setCreditinfo(LevelTotalInfo creditinfo) {
		this.creditinfo = creditinfo;
	}

	public String getU_reccode() {
		return u_reccode;
	}

	public void setU_reccode(String u_reccode) {
		this.u_reccode = u_reccode;
	}

	public SignInfo getQiandao() {
		return qiandao;
	}

	public void setQiandao(SignInfo qiandao) {
		this.qiandao = qiandao;
	}

	public String getU_nickname() {
		return u_nickname;
	}

	public void setU_nickname(String u_nickname) {
		this.u_nickname = u_nickname;
	}

	public String getU_idnum() {
		return u_idnum;
	}

	public void setU_idnum(String u_idnum) {
		this.u_idnum = u_idnum;
	}

	public String getU_shopname() {
		return u_shopname;
	}

	public void setU_shopname(String u_shopname) {
		this.u_shopname = u_shopname;
	}

	public String getU_openId() {
		return u_openId;
	}

	public void setU_openId(String u_openId) {
		this.u_openId = u_openId;
	}

	public int getU_topiccount() {
		return u_topiccount;
	}

	public void setU_topiccount(int u_topiccount) {
		this.u_topiccount = u_topiccount;
	}

	public int getU_isfriend() {
		return u_isfriend;
	}

	public void setU_isfriend(int u_isfriend) {
		this.u_isfriend = u_isfriend;
	}

	public List<ExperienceInfo> getU_workexperience() {
		return u_workexperience;
	}

	public void setU_workexperience(List<ExperienceInfo> u_workexperience) {
		this.u_workexperience = u_workexperience;
	}

	public List<String> getU_tag() {
		return u_tag;
	}

	public void setU_tag(List<String> u_tag) {
		this.u_tag = u_tag;
	}

	public String getU_cpname() {
		return u_cpname;
	}

	public void setU_cpname(String u_cpname) {
		this.u_cpname = u_cpname;
	}

	public String getU_cpavater() {
		return u_cpavater;
	}

	public void setU_cpavater(String u_cpavater) {
		this.u_cpavater = u_cpavater;
	}

	public String getU_phone() {
		return u_phone;
	}

	public void setU_phone(String u_phone) {
		this.u_phone = u_phone;
	}

	public String getU_remarkname() {
		return u_remarkname;
	}

	public void setU_remarkname(String u_remarkname) {
		this.u_remarkname = u_remarkname;
	}

	/**
	 * Returns u_remarkname when it is neither null nor empty (TextUtils.isEmpty checks both),
	 * otherwise u_nickname with no further check, so the result can still be null or empty.
	 * Example: remark "" and nickname "Li" gives "Li"; remark "Boss" gives "Boss" whatever the
	 * nickname is.
	 */
	public String getShowName(){
		if(!TextUtils.isEmpty(u_remarkname)){
			return u_remarkname;
		}else{
			return u_nickname;
		}
	}

	public String getU_cpposition() {
		return u_cpposition;
	}

	public void setU_cpposition(String u_cpposition) {
		this.u_cpposition = u_cpposition;
	}

	public int getU_type() {
		return u_type;
	}

	public void setU_type(int u_type) {
		this.u_type = u_type;
	}

}
