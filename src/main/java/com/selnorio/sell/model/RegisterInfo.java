/*
 * Mutable holder with a getter and setter per field and no checks of its own. Whatever the screen
 * sets, including a null or empty field, is exactly what register receives. Rules such as the
 * password length must therefore be checked before the setters are called.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * Form values of a new account, sent by HttpApi.register (recommend is a referrer's invitation code, may be empty).
 */
public class RegisterInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String realname;
	private String phone;
	private String code;
	private String password;
	private String recommend;

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}
}
