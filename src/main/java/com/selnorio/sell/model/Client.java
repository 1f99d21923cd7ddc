/*
 * Read-only customer record filled from server data. Budget, region and room type are kept in
 * their encoded string form, and nothing here parses them. Flags and states are ints that read 0
 * when the data omits them.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

import java.util.List;

/**
 * A customer of the agent. zongjia is the budget "min,max" in 万 (1000 = no upper limit); quyu and huxing
 * are comma-separated dictionary ids (HouseSecondConditionDict.did); c_status is the state of the latest report
 * (-1 = not reported) and c_prjname its project; c_log is the latest follow-up note (or null) and c_houses the
 * projects the customer is reported to (customer detail only).
 */
public class Client extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String c_id;
	private String c_name;
	private String c_phone;
	/** 1 = starred. */
	private int c_isfocus;
	private int c_status;
	private String c_prjname;
	private String c_desc;
	private int sex;
	/**
	 * For example "100,300" is 100 to 300 万, and "200,1000" means 200 万 and up.
	 */
	private String zongjia;
	/**
	 * Split on commas and match each part against a did, so "3,7" names dictionary entries 3 and
	 * 7.
	 */
	private String quyu;
	private String huxing;
	private LogData c_log;
	private List<House> c_houses;

	public String getC_id() {
		return c_id;
	}

	public String getC_name() {
		return c_name;
	}

	public String getC_phone() {
		return c_phone;
	}

	public int getC_isfocus() {
		return c_isfocus;
	}

	public int getC_status() {
		return c_status;
	}

	public String getC_prjname() {
		return c_prjname;
	}

	public String getC_desc() {
		return c_desc;
	}

	public int getSex() {
		return sex;
	}

	public String getZongjia() {
		return zongjia;
	}

	public String getQuyu() {
		return quyu;
	}

	public String getHuxing() {
		return huxing;
	}

	public LogData getC_log() {
		return c_log;
	}

	public List<House> getC_houses() {
		return c_houses;
	}
}
