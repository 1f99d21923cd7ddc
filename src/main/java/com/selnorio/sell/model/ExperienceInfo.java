/*
 * Mutable record whose setters let a form build or edit an entry. Identity is the id alone, so
 * editing any other field keeps the entry equal to the copy already listed.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * One work-experience entry of a user. starttime and endtime are "yyyyMM"; endtime "0" (or empty) means
 * up to now. Two entries are equal when their ids are, so a copy received in a broadcast finds the listed one.
 */
public class ExperienceInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String id;
	private String company_name;
	private String company_position;
	private String starttime;
	private String endtime;
	private String desc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public String getCompany_position() {
		return company_position;
	}

	public void setCompany_position(String company_position) {
		this.company_position = company_position;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// An entry without an id equals only itself, so two unsaved entries never match each
		// other.
		if (!(o instanceof ExperienceInfo) || id == null) {
			return false;
		}
		return id.equals(((ExperienceInfo) o).id);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: equal ids give equal hashes and a null id gives 0. Because setId
		// changes the hash, an entry must not change its id while it is held in a HashSet or used
		// as a HashMap key.
		return id == null ? 0 : id.hashCode();
	}
}
