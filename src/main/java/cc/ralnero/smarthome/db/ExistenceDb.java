/*
 * Keeps an SQLite table of devices, each row holding a device id, a name, an area id and an active
 * flag, and turns active rows back into SwitchItem objects of category EXISTENCE. The list form of
 * updateExistence syncs the table with a full device list. It first marks every row inactive, then
 * reactivates or inserts each listed device. Devices missing from the list stay stored but drop
 * out of the active queries. Every method works through one static database handle, taken from
 * DbHelper when the class loads and replaced only by switchDb.
 */
package cc.ralnero.smarthome.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.bean.SwitchItem;
import cc.ralnero.smarthome.model.DevCategory;
import cc.ralnero.smarthome.tool.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class ExistenceDb
{

    private static final String TAG = ExistenceDb.class.getSimpleName();
    /**
     * Shared by every method in this class; a later change of DbHelper's database is seen here
     * only after switchDb runs.
     */
    private static SQLiteDatabase db = DbHelper.getInstance(AppContext.getInstace()).getDatebase();

    /**
     * Column names and table schema; C_ID is the device's own id, a plain INTEGER column separate
     * from the _ID row key that BaseColumns supplies.
     */
    public abstract static class Info implements BaseColumns
    {
        static final String TABLE_NAME = "existence";
        static final String C_ID = "id";
        static final String C_NAME = "name";
        static final String C_AREA_ID = "area_id";
        static final String C_IS_ACTIVE = "is_active";

        static final String CREATE_TABLE = "create table " + TABLE_NAME + " (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                C_ID + " INTEGER, " +
                C_NAME + " TEXT, " +
                C_AREA_ID + " INTEGER, " +
                C_IS_ACTIVE + " INTEGER )";

        /**
         * Sorting by the AUTOINCREMENT row key returns rows in the order they were inserted.
         */
        private static final String GET_ALL_ORDER_BY = _ID + " ASC";
    }

    /**
     * CONFLICT_IGNORE skips a row only when it breaks a constraint, and the schema's only
     * constraint is the _ID primary key, so values repeating an existing device id are still
     * inserted.
     */
    public static void insertOrIgnore(ContentValues values)
    {
        LogHelper.i(TAG, "insertOrIgnore on " + values);
        db.insertWithOnConflict(Info.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Upsert of one device: every row with this device id is reactivated with the new name and
     * area. Only when none matched is a new row inserted. Example: id 5 absent, so update returns
     * 0 and a row (5, name, areaId, active) is added; insertOrThrow raises SQLException if that
     * insert fails.
     */
    public static void updateExistence(int id, String name, int areaId)
    {
        String selection = Info.C_ID + "=" + id;
        ContentValues val = new ContentValues();
        val.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(true));
        val.put(Info.C_NAME, name);
        val.put(Info.C_AREA_ID, areaId);
        if (db.update(Info.TABLE_NAME, val, selection, null) <= 0)
        {
            // The id is added only for the insert, because the update already selects rows by it.
            val.put(Info.C_ID, id);
            db.insertOrThrow(Info.TABLE_NAME, null, val);
        }
    }

    /**
     * Full sync: an empty list leaves every row inactive. Rows already present keep their stored
     * name and only take the new area. New devices get a generated name.
     */
    public static void updateExistence(List<SwitchItem> list)
    {
        ContentValues v = new ContentValues();
        v.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(false));
        // A null where clause updates every row in the table, clearing the flag before the listed
        // devices are set again.
        db.update(Info.TABLE_NAME, v, null, null);
        Iterator<SwitchItem> iter = list.iterator();
        while (iter.hasNext())
        {
            SwitchItem item = iter.next();
            int id = item.getId();
            int areaId = item.getRoomId();
            String selection = Info.C_ID + "=" + id;
            ContentValues val = new ContentValues();
            val.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(true));
            val.put(Info.C_AREA_ID, areaId);
            // Skipping here is what keeps a user-set name; only the insert path below writes
            // getDefaultName.
            if (db.update(Info.TABLE_NAME, val, selection, null) > 0) continue;
            val.put(Info.C_ID, id);
            val.put(Info.C_NAME, getDefaultName(id));
            db.insertOrThrow(Info.TABLE_NAME, null, val);
        }
    }

    /**
     * Example: id 7 gives "存在传感器-7".
     */
    private static String getDefaultName(int id)
    {
        return "存在传感器-" + id;
    }

    /**
     * Distinct area ids of active rows, in order of first appearance by row key; areas 3, 1, 3
     * give {3, 1}. An empty table gives an empty set.
     */
    public static LinkedHashSet<Integer> queryAreaIdWhichHasExistence()
    {
        LinkedHashSet<Integer> set = new LinkedHashSet<Integer>();
        String selection = Info.C_IS_ACTIVE + "=" + DbHelper.boolToInt(true);
        String[] col = { Info.C_AREA_ID };
        Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null, null, Info.GET_ALL_ORDER_BY);
        try
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    int areaId = cursor.getInt(0);
                    set.add(areaId);
                }
                while (cursor.moveToNext());
            }
        }
        finally
        {
            cursor.close();
        }
        return set;
    }

    /**
     * Active devices in one area, in insertion order; every item carries the requested areaId
     * rather than a value read back from the cursor.
     */
    public static ArrayList<SwitchItem> queryActiveExistenceItemsInArea(int areaId)
    {
        ArrayList<SwitchItem> list = new ArrayList<SwitchItem>();
        String selection = Info.C_AREA_ID + "=" + areaId + " AND " + Info.C_IS_ACTIVE + "=" + DbHelper.boolToInt(true);
        String[] col = { Info.C_ID, Info.C_NAME };
        Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null, null, Info.GET_ALL_ORDER_BY);
        try
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    int id = cursor.getInt(0);
                    String name = cursor.getString(1);
                    SwitchItem socketItem = new SwitchItem(id, DevCategory.EXISTENCE, name, areaId);
                    list.add(socketItem);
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

    /**
     * Returns the first active row with this device id, lowest row key first, or null when none is
     * active.
     */
    public static SwitchItem queryActiveExistenceItem(int id)
    {
        String selection = Info.C_ID + "=" + id + " AND " + Info.C_IS_ACTIVE + "=" + DbHelper.boolToInt(true);
        String[] col = { Info.C_NAME, Info.C_AREA_ID };
        Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null, null, Info.GET_ALL_ORDER_BY);
        try
        {
            if (cursor.moveToFirst())
            {
                String name = cursor.getString(0);
                int areaId = cursor.getInt(1);
                // Returning inside try still runs the finally block, so the cursor is closed on
                // this path too.
                return new SwitchItem(id, DevCategory.EXISTENCE, name, areaId);
            }
        }
        finally
        {
            cursor.close();
        }
        return null;
    }

    public static ArrayList<SwitchItem> queryActiveExistenceItems()
    {
        ArrayList<SwitchItem> list = new ArrayList<SwitchItem>();
        String selection = Info.C_IS_ACTIVE + "=" + DbHelper.boolToInt(true);
        String[] col = { Info.C_ID, Info.C_NAME, Info.C_AREA_ID };
        Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null, null, Info.GET_ALL_ORDER_BY);
        try
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    int id = cursor.getInt(0);
                    String name = cursor.getString(1);
                    int areaId = cursor.getInt(2);
                    SwitchItem socketItem = new SwitchItem(id, DevCategory.EXISTENCE, name, areaId);
                    list.add(socketItem);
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

    /**
     * Renames only when both area and id match, active or not; true if at least one row changed.
     */
    public static boolean updataExistenceName(int areaId, int id, String newName)
    {
        String selection = Info.C_AREA_ID + "=" + areaId + " AND " + Info.C_ID + "=" + id;
        ContentValues val = new ContentValues();
        val.put(Info.C_NAME, newName);
        return db.update(Info.TABLE_NAME, val, selection, null) > 0;
    }

    /**
     * Reads the name whether or not the row is active; null when no row matches both area and id.
     */
    public static String queryExistenceName(int areaId, int id)
    {
        String selection = Info.C_AREA_ID + "=" + areaId + " AND " + Info.C_ID + "=" + id;
        String[] col = { Info.C_NAME };
        Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null, null, Info.GET_ALL_ORDER_BY);
        try
        {
            if (cursor.moveToFirst())
            {
                return cursor.getString(0);
            }
        }
        finally
        {
            cursor.close();
        }
        return null;
    }

    /**
     * Re-reads the handle from DbHelper; without this call, later operations keep using the handle
     * taken at class load.
     */
    public static void switchDb()
    {
        db = DbHelper.getInstance(AppContext.getInstace()).getDatebase();
    }
}
