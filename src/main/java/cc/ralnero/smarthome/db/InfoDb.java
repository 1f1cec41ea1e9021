/*
 * Keeps a capped log of text entries with timestamps in an SQLite table and returns them newest
 * first as InfoItem objects. insert adds a row and then deletes everything past the newest
 * RECORD_LIMITAION rows by time, so the table stays bounded. Every method uses one static handle
 * taken from DbHelper at class load and replaced by switchDb. Most methods return early, with
 * false or an empty result, when that handle is null.
 */
package cc.ralnero.smarthome.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.bean.InfoItem;
import cc.ralnero.smarthome.tool.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InfoDb
{
    private static final String TAG = InfoDb.class.getSimpleName();
    private static SQLiteDatabase db = DbHelper.getInstance(AppContext.getInstace()).getDatebase();

    public abstract static class Info implements BaseColumns
    {
        static final String TABLE_NAME = "info";
        static final String C_CONTENT = "content";
        static final String C_TIME = "time";
        /**
         * Maximum number of rows left after each insert.
         */
        static final int RECORD_LIMITAION = 10;

        static final String CREATE_TABLE = "create table " + TABLE_NAME + " (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                C_CONTENT + " TEXT, " +
                C_TIME + " INTEGER )";


        private static final String GET_ALL_ORDER_BY_TIME_ASC = C_TIME + " ASC";
        private static final String GET_ALL_ORDER_BY_TIME_DESC = C_TIME + " DESC";
    }

    /**
     * Returns whether the new row was stored; trimming runs after it either way. A null handle
     * returns false without touching the table.
     */
    public static boolean insert(String content, long time)
    {
        if (db == null)  { return false; }
        ContentValues values = new ContentValues();
        values.put(Info.C_CONTENT, content);
        values.put(Info.C_TIME, time);
        boolean ret = insertValues(values);
        // keep only the newest RECORD_LIMITAION records, delete the older ones
        int counter = 0;
        String[]col = { Info._ID };
        List<String> selectionArgsList = new ArrayList<String>();
        // Sorting by time descending puts the oldest rows last. With 12 rows, the rows at
        // positions 10 and 11 are collected and those two oldest are deleted.
        Cursor cursor = db.query(Info.TABLE_NAME, col, null, null, null, null, Info.GET_ALL_ORDER_BY_TIME_DESC);
        try
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    // The first RECORD_LIMITAION rows visited are kept; only later ones are marked
                    // for deletion.
                    if (counter >= Info.RECORD_LIMITAION)
                    {
                        int _id = cursor.getInt(0);
                        selectionArgsList.add(Integer.toString(_id));
                    }
                    counter++;
                }
                while (cursor.moveToNext());
            }
        }
        finally
        {
            cursor.close();
        }
        // Ids are collected first and deleted only after the cursor is closed, one bound-argument
        // delete per row.
        Iterator<String> iter = selectionArgsList.iterator();
        while (iter.hasNext())
        {
            String selection = Info._ID + "=?";
            String[] selectionArgs = { iter.next() };
            db.delete(Info.TABLE_NAME, selection, selectionArgs);
        }
        return ret;
    }

    /**
     * Newest entry first; an empty list when the handle is null or the table is empty.
     */
    public static ArrayList<InfoItem> queryInfoItems()
    {
        ArrayList<InfoItem> list = new ArrayList<InfoItem>();
        if (db == null)  { return list; }
        String[]col = { Info._ID, Info.C_CONTENT, Info.C_TIME };
        Cursor cursor = db.query(Info.TABLE_NAME, col, null, null, null, null, Info.GET_ALL_ORDER_BY_TIME_DESC);
        try
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    int _id = cursor.getInt(0);
                    String content = cursor.getString(1);
                    long time = cursor.getLong(2);
                    InfoItem item = new InfoItem(_id, content, time);
                    list.add(item);
                }
                while (cursor.moveToNext());
            }
        }
        finally
        {
            cursor.close();
        }
        return list;
    }

    private static boolean insertValues(ContentValues values)
    {
        if (db == null)  { return false; }
        // insertOrThrow returns the new row key, which starts at 1 under AUTOINCREMENT, so success
        // gives true; a failed insert throws instead of returning.
        return (db.insertOrThrow(Info.TABLE_NAME, null, values) > 0);
    }

    public static void insertOrIgnore(ContentValues values)
    {
        // Logged before the null check, so the values are logged even when nothing is written.
        LogHelper.i(TAG, "insertOrIgnore on " + values);
        if (db == null)  { return; }
        // The only constraint here is the _ID primary key, so a row is skipped only when it
        // repeats an existing _ID.
        db.insertWithOnConflict(Info.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public static void switchDb()
    {
        // Re-reads the handle from DbHelper; the null checks above depend on whatever it returns.
        db = DbHelper.getInstance(AppContext.getInstace()).getDatebase();
    }
}
