/*
 * Read-only envelope shaped like the other result classes; result defaults to 0 when absent, which
 * is not success, so test it before trusting getData.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * Server envelope {"result","msg","data"} whose data is the work-experience entry (ExperienceInfo). result 1 means success;
 * otherwise msg tells why and data may be null.
 */
public class ExperienceResultInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int result;
	private String msg;
	private ExperienceInfo data;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public ExperienceInfo getData() {
		return data;
	}
}
