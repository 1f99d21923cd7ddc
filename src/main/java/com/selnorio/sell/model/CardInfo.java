/*
 * Read-only card record; getEndFourNum derives a short display form of the number and leaves the
 * stored value unchanged.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

/**
 * One bank card of the user (my.getBankCardList): holder name, bank (depositname) and card number.
 */
public class CardInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String depositname;
	private String banknumber;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDepositname() {
		return depositname;
	}

	public String getBanknumber() {
		return banknumber;
	}

	/**
	 * The last four characters of the card number, the whole number when it is shorter, or "" when
	 * there is none. For example "6222020200112233" gives "2233".
	 */
	public String getEndFourNum() {
		if (banknumber == null) {
			return "";
		}
		// Trimmed first, so surrounding spaces do not count: "  12345 " gives "2345", and "123"
		// comes back whole.
		String number = banknumber.trim();
		return number.length() <= 4 ? number : number.substring(number.length() - 4);
	}
}
