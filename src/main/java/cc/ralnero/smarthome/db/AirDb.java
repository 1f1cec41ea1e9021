/*
 * Stores air conditioner entries in the SQLite table "air", each keyed by an area id plus a device
 * id and carrying a display name and an active flag. Every method works through one shared static
 * SQLiteDatabase handle, which is fetched when the class loads and replaced by switchDb.
 * updateArea syncs the table to the current device list, and the query methods read back only rows
 * flagged active, ordered by the autoincrement _ID (insertion order).
 */
package cc.ralnero.smarthome.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.bean.AirItem;
import cc.ralnero.smarthome.bean.DeviceItem;
import cc.ralnero.smarthome.tool.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class AirDb {
	
	/**
	 * Column C_ID holds the device id and is not unique on its own. Methods pick out a single row
	 * by the pair (C_AREA_ID, C_ID).
	 */
	public static abstract class Info implements BaseColumns {
		
		static final String TABLE_NAME = "air";

		static final String C_ID = "id";
		
		static final String C_NAME = "name";
		
		static final String C_AREA_ID = "area_id";
		
		static final String C_IS_ACTIVE = "is_active";
		
		static final String CREATE_TABLE = "create table "
				+ TABLE_NAME + " ("
				+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
				+ ", " + C_ID + " INTEGER"
				+ ", " + C_NAME + " TEXT"
				+ ", " + C_AREA_ID + " INTEGER"
				+ ", " + C_IS_ACTIVE + " INTEGER )";
		
		private static final String GET_ALL_ORDER_BY = _ID + " ASC";
		
	}
	
	private static final String TAG = AirDb.class.getSimpleName();
	
	/**
	 * Shared by every method. switchDb must be called to make later calls use a different database
	 * from DbHelper.
	 */
	private static SQLiteDatabase db =
			DbHelper.getInstance(AppContext.getInstace()).getDatebase();
	
	public static void insertOrIgnore(ContentValues values) {
		LogHelper.i(TAG, "insertOrIgnore on " + values);
		// With CONFLICT_IGNORE, a row that breaks a table constraint is skipped instead of raising
		// an error. The table as created has no unique constraint except on _ID.
		db.insertWithOnConflict(Info.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}
	
	/**
	 * The first update marks every row inactive, so after the loop only rows matching the list are
	 * active. Existing rows keep their names, and rows not yet in the table are inserted. Example:
	 * table rows (area 1, id 2) and (1, 3), list holds (1, 2) and (2, 5). Row (1, 3) ends
	 * inactive, (1, 2) becomes active again, and (2, 5) is inserted as "空调-5". An empty list
	 * leaves every row inactive.
	 */
	public static void updateArea(List<AirItem> list) {
		ContentValues ivs = new ContentValues();
		ivs.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(false));
		db.update(Info.TABLE_NAME, ivs, null, null);
		
		Iterator<AirItem> iter = list.iterator();
		while (iter.hasNext()) {
			DeviceItem sii = iter.next();
			int id = sii.getId();
			int areaId = sii.getAreaId();
			String where = Info.C_AREA_ID + "=" + areaId
					+ " AND " + Info.C_ID + "=" + id;
			
			ContentValues uvs = new ContentValues();
			uvs.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(true));
			int count = db.update(Info.TABLE_NAME, uvs, where, null);
			// An update count above zero means the row already exists, so no insert is needed.
			if (count > 0) continue;
			
			ContentValues ivs1 = new ContentValues();
			ivs1.put(Info.C_ID, id);
			ivs1.put(Info.C_NAME, getDefaultName(id));
			ivs1.put(Info.C_AREA_ID, areaId);
			ivs1.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(true));
			db.insertOrThrow(Info.TABLE_NAME, null, ivs1);
		}
	}
	
	private static String getDefaultName(int id) {
		return "空调-" + id;
	}
	
	/**
	 * The set drops repeated area ids and keeps first-seen order by _ID. Example: active rows with
	 * area ids 3, 1, 3 give {3, 1}.
	 */
	public static LinkedHashSet<Integer> queryAreaIdWhichHasAir() {		
		LinkedHashSet<Integer> areaIds = new LinkedHashSet<Integer>();
		
		String selection = Info.C_IS_ACTIVE + "=" + DbHelper.boolToInt(true);
		String[] columns = {Info.C_AREA_ID};
		Cursor cursor = db.query(Info.TABLE_NAME, columns, selection, null, null, null,
				Info.GET_ALL_ORDER_BY);
		try {
			if (cursor.moveToFirst()) {
				do {
					// Index 0 is C_AREA_ID, the only column requested.
					int areaId = cursor.getInt(0);
					areaIds.add(areaId);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return areaIds;
	}
	
	public static ArrayList<AirItem> queryActiveAirItemsInArea(int areaId) {
		ArrayList<AirItem> items = new ArrayList<AirItem>();
		
		String selection = Info.C_AREA_ID + "=" + areaId
				+ " AND " + Info.C_IS_ACTIVE + "=" + DbHelper.boolToInt(true);
		String[] columns = {Info.C_ID, Info.C_NAME};
		Cursor cursor = db.query(Info.TABLE_NAME, columns, selection, null, null, null,
				Info.GET_ALL_ORDER_BY);
		try {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					AirItem item = new AirItem(id, name, areaId);
					items.add(item);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		
		return items;
	}
	
	/**
	 * areaIds is pasted into an IN clause as given. For example "1,4" selects rows whose area_id
	 * is 1 or 4.
	 */
	public static ArrayList<AirItem> queryActiveAirItemsInAreas(String areaIds) {
		ArrayList<AirItem> items = new ArrayList<AirItem>();
		
		String selection = Info.C_AREA_ID + " in (" + areaIds + ")"
				+ " AND " + Info.C_IS_ACTIVE + "=" + DbHelper.boolToInt(true);
		String[] columns = {Info.C_ID, Info.C_NAME, Info.C_AREA_ID};
		Cursor cursor = db.query(Info.TABLE_NAME, columns, selection, null, null, null,
				Info.GET_ALL_ORDER_BY);
		try {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					// Cursor indexes follow the order of the columns array: 0 id, 1 name, 2 area
					// id.
					int areaId = cursor.getInt(2);
					AirItem item = new AirItem(id, name, areaId);
					items.add(item);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		
		return items;
	}
	
	public static ArrayList<AirItem> queryActiveAirItems() {
		ArrayList<AirItem> items = new ArrayList<AirItem>();
		
		String selection = Info.C_IS_ACTIVE + "=" + DbHelper.boolToInt(true);
		String[] columns = {Info.C_ID, Info.C_NAME, Info.C_AREA_ID};
		Cursor cursor = db.query(Info.TABLE_NAME, columns, selection, null, null, null,
				Info.GET_ALL_ORDER_BY);
		try {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					int areaId = cursor.getInt(2);
					AirItem item = new AirItem(id, name, areaId);
					items.add(item);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		
		return items;
	}
	
	/**
	 * Renames the row without checking its active flag. Returns true when at least one row
	 * changed.
	 */
	public static boolean updataSocketName(int areaId, int id, String newName) {
		String where = Info.C_AREA_ID + "=" + areaId
				+ " AND " + Info.C_ID + "=" + id;
		
		ContentValues values = new ContentValues();
		values.put(Info.C_NAME, newName);
		
		int rows = db.update(Info.TABLE_NAME, values, where, null);
		return rows > 0;
	}
	
	public static String queryAirName(int areaId, int id) {
		String selection = Info.C_AREA_ID + "=" + areaId
				+ " AND " + Info.C_ID + "=" + id;
		String[] columns = {Info.C_NAME};
		Cursor cursor = db.query(Info.TABLE_NAME, columns, selection, null, null, null,
				Info.GET_ALL_ORDER_BY);
		try {
			// Only the first matching row's name is returned. The finally block still closes the
			// cursor on this early return, and the method returns null when no row matches.
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} finally {
			cursor.close();
		}
		return null;
	}
	
	public static void switchDb() {
		db =  DbHelper.getInstance(AppContext.getInstace()).getDatebase();
	}
}
