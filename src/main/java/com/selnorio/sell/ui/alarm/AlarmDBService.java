/*
 * Reads and writes rows of the local alarm table through a shared SelnorioDBService. Each query
 * maps cursor rows with AlarmModel.readFromCursor. One lazily created instance is reused by every
 * caller. New rows are inserted with status 1. The unread count covers rows still at status 1
 * whose addtime has passed, and updateAlarmStatus lets callers move a row off status 1.
 */
package com.selnorio.sell.ui.alarm;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.rick.core.util.TimeUtil;
import cn.rick.core.util.db.DataBaseService;

import com.selnorio.sell.db.SelnorioDBService;
import com.selnorio.sell.model.AlarmModel;

import java.util.LinkedList;

public class AlarmDBService {

    protected SelnorioDBService dbService;

    public AlarmDBService(Context context) {
        dbService = new SelnorioDBService(context);
    }

    private static AlarmDBService instance;

    /**
     * The first caller's context builds the single instance; later contexts are ignored.
     */
    public static AlarmDBService getDBService(Context context) {
        if (instance == null)
            instance = new AlarmDBService(context);
        return instance;
    }

    /**
     * @param customer_id 客户id
     */
    public LinkedList<AlarmModel> getAlarms(String customer_id, String uid) {
        // Arguments are added in the same order the placeholders are appended, and empty filters
        // are dropped. For example, customer "" and uid "7" give "where 1=1 and uid = ?" with args
        // ["7"]; "1=1" lets every filter start with "and".
        LinkedList<String> args = new LinkedList<String>();
        if (!TextUtils.isEmpty(customer_id))
            args.add(customer_id);
        if (!TextUtils.isEmpty(uid))
            args.add(uid);
        return (LinkedList<AlarmModel>) dbService.query(
                "select * from alarm where 1=1 " + (TextUtils.isEmpty(customer_id) ? "" : " and customer_id = ?")
                        + (TextUtils.isEmpty(uid) ? "" : " and uid = ?") + " order by  addtime  desc ",
                args.toArray(new String[args.size()]), new DataBaseService.DBQuery() {

                    @Override
                    public Object onQueryResult(Cursor cursor) {
                        LinkedList<AlarmModel> dtos = new LinkedList<AlarmModel>();
                        while (cursor.moveToNext()) {
                            AlarmModel dto = new AlarmModel();
                            dto.readFromCursor(cursor);
                            dtos.add(dto);
                        }
                        return dtos;
                    }
                });
    }

    /**
     * 根据客户获取最近一条记录
     *
     * @param customer_id 客户id
     */
    public AlarmModel getLatestAlarm(String customer_id, String uid) {
        // Newest addtime first, limited to one row. Returns null when the customer and uid have no
        // alarms.
        return (AlarmModel) dbService.query("select * from alarm where customer_id = ? and uid = ? order by  addtime  desc limit 1", new String[]{customer_id, uid}, new DataBaseService.DBQuery() {

            @Override
            public Object onQueryResult(Cursor cursor) {
                AlarmModel dto = null;
                if (cursor.moveToNext()) {
                    dto = new AlarmModel();
                    dto.readFromCursor(cursor);
                }
                return dto;
            }
        });
    }

    /**
     * @param id 根据id获取alarm
     */
    public AlarmModel getAlarm(int id) {
        // The int id is written into the SQL directly, so no bind arguments are passed.
        return (AlarmModel) dbService.query("select * from alarm where id = " + id, new String[]{}, new DataBaseService.DBQuery() {

            @Override
            public Object onQueryResult(Cursor cursor) {
                AlarmModel dto = null;
                if (cursor.moveToNext()) {
                    dto = new AlarmModel();
                    dto.readFromCursor(cursor);
                }
                return dto;
            }
        });
    }

    /**
     * 获取该用户未读日志条数
     */
    public int getUnreadAlarm(String uid) {
        // A null uid matches no rows
        if (uid == null)
            return 0;
        // Counts rows for this user that are still status 1 and whose addtime is not later than
        // TimeUtil.getCurrentTime().
        return (Integer) dbService.query("select count(*) from alarm where uid = ? and addtime <=" + TimeUtil.getCurrentTime() + " and status = 1", new String[]{uid}, new DataBaseService.DBQuery() {

            @Override
            public Object onQueryResult(Cursor cursor) {
                if (cursor.moveToNext()) {
                    return cursor.getInt(0);
                }
                // Falls back to 0 if the cursor yields no row.
                return 0;
            }
        });
    }

    public void removeAlarm(int id) {
        dbService.execute("delete from  alarm where id  =  " + id, new Object[]{});
    }

    public void updateAlarmStatus(int id, int status) {
        dbService.execute("update alarm set status  = " + status + " where id  =  " + id, new Object[]{});
    }

    public int saveAlarm(AlarmModel alarm) {
        // Status is always inserted as 1, which marks a new alarm as unread once it comes due.
        dbService.execute("insert into alarm(addtime,message,customer_id,customer_name,status,uid) values(?,?,?,?,?,?)",
                new Object[]{alarm.getAddtime(), alarm.getMessage(), alarm.getCustomer_id(), alarm.getCustomer_name(), 1, alarm.getUid()});
        // Reads the highest id after the insert and treats it as the new row's id. This relies on
        // the newest insert having the largest id. Returns -1 if no row is found.
        return (Integer) dbService.query("select id from alarm order by id desc limit 1", new String[]{}, new DataBaseService.DBQuery() {

            @Override
            public Object onQueryResult(Cursor cursor) {
                int result = -1;
                if (cursor.moveToNext()) {
                    result = cursor.getInt(0);
                }
                return result;
            }
        });
    }
}
