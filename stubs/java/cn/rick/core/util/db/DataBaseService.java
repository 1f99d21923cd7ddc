// Stand-in for the cn.rick app framework's DataBaseService(the original is not available); see the class comment.
package cn.rick.core.util.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stand-in for the cn.rick app framework's DataBaseService (the original is not available): a
 * SQLiteOpenHelper base with a callback query and a parameterised execute.
 */
public abstract class DataBaseService extends SQLiteOpenHelper {

    /** Reads the rows of a query; its return value is returned by query(..). */
    public interface DBQuery {
        Object onQueryResult(Cursor cursor);
    }

    public DataBaseService(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /** Runs the query with the selection arguments and hands the cursor to the callback. */
    public synchronized Object query(String sql, String[] selectionArgs, DBQuery callback) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        try {
            return callback == null ? null : callback.onQueryResult(cursor);
        } finally {
            cursor.close();
        }
    }

    /** Runs a statement with the bind arguments. */
    public synchronized void execute(String sql, Object[] bindArgs) {
        SQLiteDatabase db = getWritableDatabase();
        if (bindArgs == null || bindArgs.length == 0) {
            db.execSQL(sql);
        } else {
            db.execSQL(sql, bindArgs);
        }
    }
}
