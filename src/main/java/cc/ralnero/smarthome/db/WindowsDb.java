/*
 * Keeps one row per curtain motor, each tied to an area id, in a SQLite table, and marks each row
 * active or inactive. All methods share the static db handle, which the static initializer opens
 * and switchDb replaces. updateArea syncs the table to a full list in two steps: it first clears
 * every active flag, then sets the flag again or inserts a row for each listed item. The query
 * methods return only active rows, sorted by insertion order. The rename, image and name-lookup
 * methods match a row on the pair of area id and device id, whether or not it is active.
 */
package cc.ralnero.smarthome.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.bean.WindowsItem;
import cc.ralnero.smarthome.tool.LogHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class WindowsDb {

    private static final String TAG = WindowsDb.class.getSimpleName();
    /**
     * Shared by every method and read at call time. A call made after switchDb therefore works on
     * the newly fetched database.
     */
    private static SQLiteDatabase db;

    // 表的结构：主键，设备ID，设备名称，图片地址，家庭ID，是否可用
    public static abstract class Info implements BaseColumns {
        static final String TABLE_NAME = "windows";
        static final String C_ID = "id";
        static final String C_NAME = "name";
        static final String C_IMAGE = "image";
        static final String C_AREA_ID = "area_id";
        static final String C_IS_ACTIVE = "is_active";
        /**
         * Only _ID is a key. The schema does not enforce a unique pair of area_id and id, so
         * updateArea keeps that pair unique by trying an update before it inserts.
         */
        static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
                + C_ID + " INTEGER" + ", " + C_NAME + " TEXT" + ", "
                + C_IMAGE + " TEXT" + ", " + C_AREA_ID + " INTEGER" + ", "
                + C_IS_ACTIVE + " INTEGER " + ")";

        /**
         * Sorting on the AUTOINCREMENT key gives the order in which rows were first inserted.
         */
        private static final String GET_ALL_ORDER_BY = _ID + " ASC";
    }


    static {
        // Runs once, when the class is first used, so AppContext must already return an instance
        // by then.
        db = DbHelper.getInstance(AppContext.getInstace()).getDatebase();
    }

    public static void insertOrIgnore(ContentValues values) {
        LogHelper.i(TAG, "insertOrIgnore on " + values);
        // CONFLICT_IGNORE only has an effect when values carries an _ID that already exists,
        // because _ID is the only constrained column.
        db.insertWithOnConflict(Info.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    // 先把全部设置为不可用，然后根据列表来更新
    public static void updateArea(List<WindowsItem> list) {
        // set not active
        ContentValues v = new ContentValues();
        // The selection is null, so every row is marked inactive first. An empty list leaves all
        // rows inactive.
        v.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(false));
        db.update(Info.TABLE_NAME, v, null, null);
        // update
        for (WindowsItem item : list) {
            final int id = item.getId();
            final int areaId = item.getAreaId();
            // Both values are ints, so concatenating them gives a plain numeric filter, for
            // example "area_id=1 AND id=2".
            String selection = Info.C_AREA_ID + "=" + areaId
                    + " AND " + Info.C_ID + "=" + id;
            ContentValues val = new ContentValues();
            val.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(true));
            // A count above zero means the motor already exists and has been reactivated. Example:
            // the table holds (1,2) and (1,5), and the list is (1,2),(1,7). Row (1,2) is updated
            // here, (1,5) stays inactive, and (1,7) falls through to the insert below.
            int rowInserted = db.update(Info.TABLE_NAME, val, selection, null);
            if (rowInserted > 0) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(Info.C_ID, id);
            values.put(Info.C_NAME, getDefaultName(id));
            values.put(Info.C_AREA_ID, areaId);
            values.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(true));
            // A new row gets a default name and no image. The steps are not in a transaction, so
            // if this throws, the flags already cleared or set stay as they are.
            db.insertOrThrow(Info.TABLE_NAME, null, values);
        }
    }

    private static String getDefaultName(int id) {
        // For example, id 7 gives "窗帘电机-7".
        return "窗帘电机" + "-" + id;
    }

    // 所有有窗帘电机的家庭ID
    public static LinkedHashSet<Integer> queryAreaIdWhichHasWindows() {
        // The LinkedHashSet drops repeated area ids and keeps each id in the position of its first
        // active row by _ID.
        LinkedHashSet<Integer> set = new LinkedHashSet<Integer>();
        String selection = Info.C_IS_ACTIVE + "=" + DbHelper.boolToInt(true);
        final String[] col = {
                Info.C_AREA_ID
        };
        final Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null, null, Info.GET_ALL_ORDER_BY);
        try {
            if (cursor.moveToFirst()) {
                do {
                    // Index 0 is the only column projected.
                    int areaId = cursor.getInt(0);
                    set.add(areaId);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return set;
    }

    public static ArrayList<WindowsItem> queryActiveWindowsItemsInArea(int areaId) {
        ArrayList<WindowsItem> list = new ArrayList<WindowsItem>();
        String selection = Info.C_AREA_ID + "=" + areaId + " AND "
                + Info.C_IS_ACTIVE + "=" + DbHelper.boolToInt(true);
        final String[] col = {
                Info.C_ID,
                Info.C_NAME,
                Info.C_IMAGE
        };
        final Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null, null, Info.GET_ALL_ORDER_BY);
        try {
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(0);
                    String name = cursor.getString(1);
                    String image = cursor.getString(2);
                    // The area id comes from the parameter rather than from the cursor, because
                    // the selection already pins it.
                    WindowsItem windowsItem = new WindowsItem(id, name, areaId);
                    windowsItem.setImage(image);
                    list.add(windowsItem);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The areas string goes verbatim into IN (...). For example, "1,3" selects area_id 1 or 3. The
     * image column is not read, so these items have no image set.
     */
    public static ArrayList<WindowsItem> queryActiveWindowsItemsInAreas(String areas) {
        ArrayList<WindowsItem> list = new ArrayList<WindowsItem>();
        String selection = Info.C_AREA_ID + " in (" + areas + ") AND "
                + Info.C_IS_ACTIVE + "=" + DbHelper.boolToInt(true);
        final String[] col = {
                Info.C_ID,
                Info.C_NAME,
                Info.C_AREA_ID
        };
        final Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null, null, Info.GET_ALL_ORDER_BY);
        try {
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(0);
                    String name = cursor.getString(1);
                    int areaId = cursor.getInt(2);
                    WindowsItem windowsItem = new WindowsItem(id, name, areaId);
                    list.add(windowsItem);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public static ArrayList<WindowsItem> queryActiveWindowsItems() {
        ArrayList<WindowsItem> list = new ArrayList<WindowsItem>();
        String selection = Info.C_IS_ACTIVE + "=" + DbHelper.boolToInt(true);
        final String[] col = {
                Info.C_ID,
                Info.C_NAME,
                Info.C_AREA_ID
        };
        final Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null, null, Info.GET_ALL_ORDER_BY);
        try {
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(0);
                    String name = cursor.getString(1);
                    int areaId = cursor.getInt(2);
                    WindowsItem windowsItem = new WindowsItem(id, name, areaId);
                    list.add(windowsItem);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Renames every row matching the area and id, whether or not it is active. Returns true when
     * at least one row changed.
     */
    public static boolean updataSocketName(int areaId, int id, String newName) {
        String selection = Info.C_AREA_ID + "=" + areaId + " AND "
                + Info.C_ID + "=" + id;
        ContentValues val = new ContentValues();
        val.put(Info.C_NAME, newName);
        int rowInserted = db.update(Info.TABLE_NAME, val, selection, null);
        return rowInserted > 0;
    }

    /**
     * Matches rows the same way as the rename method, whether or not they are active. Returns true
     * when any row was updated.
     */
    public static boolean updateWindowsImage(int areaId, int id, String image) {
        String selection = Info.C_AREA_ID + "=" + areaId + " AND "
                + Info.C_ID + "=" + id;
        ContentValues val = new ContentValues();
        val.put(Info.C_IMAGE, image);
        int rowInserted = db.update(Info.TABLE_NAME, val, selection, null);
        return rowInserted > 0;
    }

    public static String queryVenName(int areaId, int id) {
        String selection = Info.C_AREA_ID + "=" + areaId + " AND "
                + Info.C_ID + "=" + id;
        final String[] col = {
                Info.C_NAME
        };
        final Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null, null, Info.GET_ALL_ORDER_BY);
        try {
            if (cursor.moveToFirst()) {
                // Returns the name of the first matching row by _ID. The finally block still
                // closes the cursor before this return completes.
                return cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        // Reached when no row matches the pair.
        return null;
    }

    /**
     * Fetches the handle again from DbHelper, so later calls use whatever database DbHelper now
     * returns.
     */
    public static void switchDb() {
        db = DbHelper.getInstance(AppContext.getInstace()).getDatebase();
    }
}
