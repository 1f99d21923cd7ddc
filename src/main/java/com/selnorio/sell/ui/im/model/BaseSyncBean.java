/*
 * Shared parent for the sync entry types, so one list can hold friend, group and member changes
 * and be sorted by dateline. Each subclass has its own dateline field.
 */
package com.selnorio.sell.ui.im.model;

import cn.rick.core.bean.BaseBean;

/**
 * Common type of the im.sync feed entries (friend, group and group-member changes), so that the
 * three feeds can be merged and applied in dateline order. Each subclass keeps its own dateline.
 */
public abstract class BaseSyncBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	/** Time of the change, as sent by the server; the last one applied becomes the next sync time. */
	public abstract long getDateline();

	/**
	 * The setter lets code that merges the feeds set or adjust the time on any entry through the
	 * base type.
	 */
	public abstract void setDateline(long dateline);
}
