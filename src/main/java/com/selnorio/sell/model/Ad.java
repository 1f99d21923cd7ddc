/*
 * Read-only holder with no setters; a field the data leaves unset keeps its Java default, null for
 * strings and 0 for ad_type, which falls among the types that do nothing.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * One home-page banner ad (common.getAdList). ad_type 1 opens ad_url in the web view, 2 opens the
 * house whose id is related; other types do nothing.
 */
public class Ad extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String pic;
	private int ad_type;
	private String ad_url;
	private String related;

	public String getPic() {
		return pic;
	}

	public int getAd_type() {
		return ad_type;
	}

	public String getAd_url() {
		return ad_url;
	}

	public String getRelated() {
		return related;
	}
}
