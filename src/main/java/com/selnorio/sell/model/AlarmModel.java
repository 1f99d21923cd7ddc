/*
 * Carries one reminder between the database and the screens. readFromCursor fills it from a query
 * row, and the setters let a caller build one before inserting it. It also travels in intents as a
 * Serializable extra, which MenuActivity checks with instanceof under NOTIFICATION_DATA.
 */
package com.selnorio.sell.model;

import android.database.Cursor;

import cn.rick.core.bean.BaseBean;

/**
 * One reminder, stored as a row of the local table "alarm" (columns id, addtime, message, customer_id,
 * customer_name, status, uid). addtime is the reminder time in epoch seconds; status 1 = unread, 2 = read; uid is
 * the owner's User.u_id.
 */
public class AlarmModel extends BaseBean {

	private static final long serialVersionUID = 1L;

	/**
	 * The row's AUTOINCREMENT key; 0 until it is read from a row or set.
	 */
	private int id;
	/**
	 * Seconds, not milliseconds: multiply by 1000 before comparing with System.currentTimeMillis,
	 * so 60 becomes 60000 ms.
	 */
	private long addtime;
	private String message;
	private String customer_id;
	private String customer_name;
	private int status;
	private String uid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(String customer_id) {
		this.customer_id = customer_id;
	}

	public String getCustomer_name() {
		return customer_name;
	}

	public void setCustomer_name(String customer_name) {
		this.customer_name = customer_name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Fills this reminder from the current row of a "select *" on table alarm. Columns the row does
	 * not hold keep their value.
	 */
	public void readFromCursor(Cursor cursor) {
		// getColumnIndex returns -1 for a column the cursor lacks, so a query with fewer columns
		// leaves those fields as they were instead of throwing.
		int idx = cursor.getColumnIndex("id");
		if (idx >= 0) {
			// The cursor is never moved here, so the caller must place it on a row before calling.
			id = cursor.getInt(idx);
		}
		idx = cursor.getColumnIndex("addtime");
		if (idx >= 0) {
			addtime = cursor.getLong(idx);
		}
		idx = cursor.getColumnIndex("message");
		if (idx >= 0) {
			// getString returns null for a NULL column; message, the customer columns and uid have
			// no NOT NULL constraint, so null can come back.
			message = cursor.getString(idx);
		}
		idx = cursor.getColumnIndex("customer_id");
		if (idx >= 0) {
			customer_id = cursor.getString(idx);
		}
		idx = cursor.getColumnIndex("customer_name");
		if (idx >= 0) {
			customer_name = cursor.getString(idx);
		}
		idx = cursor.getColumnIndex("status");
		if (idx >= 0) {
			// status is NOT NULL with default 1, so a row inserted without it reads back as 1,
			// unread.
			status = cursor.getInt(idx);
		}
		idx = cursor.getColumnIndex("uid");
		if (idx >= 0) {
			uid = cursor.getString(idx);
		}
	}
}
