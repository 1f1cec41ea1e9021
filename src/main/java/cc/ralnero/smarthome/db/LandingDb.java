/*
 * Keeps an SQLite table of devices with a device id, name, area id and active flag, and builds
 * SwitchItem objects of category LANDING from the active rows. The list form of updateLanding
 * syncs the table with a full device list. It clears every active flag, then reactivates or
 * inserts each listed device with a generated name. Unlisted devices remain stored but no longer
 * appear in active queries. All methods share a static handle from DbHelper, set at class load and
 * refreshed only by switchDb.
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

public class LandingDb
{

    private static final String TAG = LandingDb.class.getSimpleName();
    /**
     * One handle for every method; it tracks DbHelper's current database only after switchDb is
     * called.
     */
    private static SQLiteDatabase db = DbHelper.getInstance(AppContext.getInstace()).getDatebase();

    /**
     * Schema constants; C_ID stores the device's own id as an ordinary INTEGER column, separate
     * from the _ID row key from BaseColumns.
     */
    public abstract static class Info implements BaseColumns
    {
        static final String TABLE_NAME = "landing";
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
         * AUTOINCREMENT row keys grow with each insert, so this ordering is insertion order.
         */
        private static final String GET_ALL_ORDER_BY = _ID + " ASC";
    }

    /**
     * CONFLICT_IGNORE drops the row only on a constraint violation, and only _ID is constrained,
     * so a repeated device id is still inserted.
     */
    public static void insertOrIgnore(ContentValues values)
    {
        LogHelper.i(TAG, "insertOrIgnore on " + values);
        db.insertWithOnConflict(Info.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Full sync: an empty list deactivates every row. Matched rows keep their name and take the
     * new area. Unmatched devices are inserted with a generated name.
     */
    public static void updateLanding(List<SwitchItem> list)
    {
        ContentValues v = new ContentValues();
        v.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(false));
        // The null where clause clears the flag on every row before the listed devices are
        // reactivated.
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
            // Continuing here keeps any name already stored; only the insert path writes
            // getDefaultName.
            if (db.update(Info.TABLE_NAME, val, selection, null) > 0) continue;
            val.put(Info.C_ID, id);
            val.put(Info.C_NAME, getDefaultName(id));
            db.insertOrThrow(Info.TABLE_NAME, null, val);
        }
    }

    /**
     * Example: id 12 gives "落地开关-12".
     */
    private static String getDefaultName(int id)
    {
        return "落地开关-" + id;
    }

    /**
     * Distinct area ids among active rows, ordered by first appearance; areas 2, 2, 4 give {2, 4}.
     * An empty table gives an empty set.
     */
    public static LinkedHashSet<Integer> queryAreaIdWhichHasLanding()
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
     * First active row with this device id by row key, or null; the return inside try still closes
     * the cursor through finally.
     */
    public static SwitchItem queryActiveLandingItem(int id)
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
                return new SwitchItem(id, DevCategory.LANDING, name, areaId);
            }
        }
        finally
        {
            cursor.close();
        }
        return null;
    }

    /**
     * Active devices in the area, in insertion order; each item is given the requested areaId.
     */
    public static ArrayList<SwitchItem> queryActiveLandingItemsInArea(int areaId)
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
                    SwitchItem socketItem = new SwitchItem(id, DevCategory.LANDING, name, areaId);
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

    public static ArrayList<SwitchItem> queryActiveLandingItems()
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
                    SwitchItem socketItem = new SwitchItem(id, DevCategory.LANDING, name, areaId);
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
     * Upsert of one device: rows with this id get the name, area and active flag. If none matched,
     * a row with the id added is inserted. Example: id 9 unknown, so update returns 0 and (9,
     * name, areaId, active) is inserted; insertOrThrow throws SQLException on failure.
     */
    public static void updateLanding(int id, String name, int areaId)
    {
        String selection = Info.C_ID + "=" + id;
        ContentValues val = new ContentValues();
        val.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(true));
        val.put(Info.C_NAME, name);
        val.put(Info.C_AREA_ID, areaId);
        if (db.update(Info.TABLE_NAME, val, selection, null) <= 0)
        {
            val.put(Info.C_ID, id);
            db.insertOrThrow(Info.TABLE_NAME, null, val);
        }
    }

    /**
     * Changes the name only where both area and id match, ignoring the active flag; true if any
     * row changed.
     */
    public static boolean updataLandingName(int areaId, int id, String newName)
    {
        String selection = Info.C_AREA_ID + "=" + areaId + " AND " + Info.C_ID + "=" + id;
        ContentValues val = new ContentValues();
        val.put(Info.C_NAME, newName);
        return db.update(Info.TABLE_NAME, val, selection, null) > 0;
    }

    /**
     * Name of the matching row, active or not, or null when area and id match nothing.
     */
    public static String queryLandingName(int areaId, int id)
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
     * Re-reads the handle from DbHelper; until this runs, every method keeps the handle taken when
     * the class loaded.
     */
    public static void switchDb()
    {
        db = DbHelper.getInstance(AppContext.getInstace()).getDatebase();
    }

}
