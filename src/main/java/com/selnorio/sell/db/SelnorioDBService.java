/*
 * The single local SQLite file is opened through DataBaseService, and createTables builds one
 * table and one index. Every statement uses IF NOT EXISTS, so createTables can run again on an
 * existing database, and that is what lets onUpgrade reuse it.
 */
package com.selnorio.sell.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.rick.core.util.db.DataBaseService;

/**
 * The app's own SQLite database. It holds the table "alarm" of local reminders that
 * ui/alarm/AlarmDBService reads and writes: addtime is the reminder time in epoch seconds,
 * status 1 = unread and 2 = read, uid the owner's User.u_id.
 */
public class SelnorioDBService extends DataBaseService {

	private static final String DB_NAME = "selnorio_sell.db";
	/**
	 * Raising this makes onUpgrade run on existing installs; createTables only adds missing
	 * objects, so a changed column list would not alter a table that already exists.
	 */
	private static final int DB_VERSION = 1;

	public SelnorioDBService(Context context) {
		// The application context, so a shared instance does not keep an Activity alive.
		super(context.getApplicationContext() != null ? context.getApplicationContext() : context,
				DB_NAME, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists; make sure its tables are there.
		createTables(db);
	}

	private void createTables(SQLiteDatabase db) {
		// AUTOINCREMENT: AlarmDBService.saveAlarm reads the new row's id as the highest id, and a
		// deleted id is never handed out again (it is a PendingIntent request code).
		db.execSQL("CREATE TABLE IF NOT EXISTS alarm ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "addtime INTEGER NOT NULL, "
				+ "message TEXT, "
				+ "customer_id TEXT, "
				+ "customer_name TEXT, "
				+ "status INTEGER NOT NULL DEFAULT 1, "
				+ "uid TEXT)");
		// The column order uid, customer_id, addtime serves queries that filter by owner,
		// optionally narrow to one customer, and order or range on time.
		db.execSQL("CREATE INDEX IF NOT EXISTS idx_alarm_uid_customer_time ON alarm(uid, customer_id, addtime)");
	}
}
