/*
 * Remembered keyword. The one-argument constructor leaves type at 0, and since there is no type
 * setter, neither constructor shown can build a type-2 entry.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * One remembered search keyword. type 2 marks an entry that only closes the history panel; entries made
 * from a keyword have type 0. Two entries are equal when keyword and type are, so a keyword is stored once.
 */
public class SearchHistory extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String keyword;
	private int type;

	public SearchHistory() {
	}

	public SearchHistory(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}

	public int getType() {
		return type;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof SearchHistory)) {
			return false;
		}
		SearchHistory other = (SearchHistory) o;
		// Compares keywords null-safely: two null keywords match, while a null and a non-null
		// keyword never do.
		return type == other.type
				&& (keyword == null ? other.keyword == null : keyword.equals(other.keyword));
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal entries hash alike. A null
		// keyword counts as 0, so an entry with no keyword and type 2 hashes to 31*0+2 = 2.
		return 31 * (keyword == null ? 0 : keyword.hashCode()) + type;
	}
}
