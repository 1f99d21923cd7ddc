/*
 * equals and hashCode use both fields with a null-tolerant comparison, so a list lookup such as
 * contains finds a mark rebuilt from the same pid and city key. Both fields are set only in the
 * constructor and never change, which keeps the hash stable while the mark is stored.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * Marks that the user accepted the reporting agreement of one project in one city; kept in the list
 * cache. Two marks are equal when both project id and city key are.
 */
public class CacheHouseXieyi extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String pid;
	private String cityKey;

	public CacheHouseXieyi(String pid, String cityKey) {
		this.pid = pid;
		this.cityKey = cityKey;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof CacheHouseXieyi)) {
			return false;
		}
		CacheHouseXieyi other = (CacheHouseXieyi) o;
		return same(pid, other.pid) && same(cityKey, other.cityKey);
	}

	@Override
	public int hashCode() {
		// Equal pairs give equal hashes; for example ("a", null) gives 31 * 97 + 0 = 3007.
		return 31 * (pid == null ? 0 : pid.hashCode()) + (cityKey == null ? 0 : cityKey.hashCode());
	}

	private static boolean same(String a, String b) {
		// Two nulls count as equal; null and a non-null string do not.
		return a == null ? b == null : a.equals(b);
	}
}
