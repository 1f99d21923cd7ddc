/*
 * Read-only announcement used for both the list and the detail screen. Because id is a long
 * defaulting to 0, an entry whose id was never filled fails the above-0 test and opens no detail
 * screen unless it has a url.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * One announcement (index.getNoticeList / index.getNoticeDetail). A notice with a url opens that page;
 * otherwise an id above 0 opens the detail screen. addtime is display text, content is HTML.
 */
public class NoticeInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private String url;
	private String addtime;
	private String content;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getContent() {
		return content;
	}
}
