/*
 * Read-only envelope. Check getResult before getData: result defaults to 0 when the field is
 * absent, and 0 is not success.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * Server envelope {"result","msg","data"} whose data is the customer (Client). result 1 means success;
 * otherwise msg tells why and data may be null.
 */
public class ClientResultInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int result;
	private String msg;
	private Client data;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public Client getData() {
		return data;
	}
}
