/*
 * Keeps a local SQLite table of music entries, each identified by its area id and device id, with
 * a display name and an active flag. updateArea performs the sync: it deactivates every row, then
 * reactivates or inserts each entry in the given list. Entries no longer reported keep their rows
 * but are hidden from the active queries. The queries build MusicItem objects in _ID order, and
 * all methods share a static db handle that switchDb replaces.
 */
package cc.ralnero.smarthome.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.bean.DeviceItem;
import cc.ralnero.smarthome.bean.MusicItem;
import cc.ralnero.smarthome.tool.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class MusicDb {

	private static final String TAG = MusicDb.class.getSimpleName();
	/**
	 * Shared by every method and replaced only by switchDb.
	 */
	private static SQLiteDatabase db = DbHelper.getInstance(AppContext.getInstace()).getDatebase();

	/**
	 * As in the other tables, C_ID is the device id and _ID is only the row key; rows are found by
	 * C_AREA_ID and C_ID.
	 */
	public static abstract class Info implements BaseColumns {
		static final String TABLE_NAME = "music";
		static final String C_ID = "id";
		static final String C_NAME = "name";
		static final String C_AREA_ID = "area_id";
		static final String C_IS_ACTIVE = "is_active";
		private static final String GET_ALL_ORDER_BY = _ID + " ASC";
		static final String CREATE_TABLE = "create table " + TABLE_NAME + " (" +
				_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				C_ID + " INTEGER" + ", " + 
				C_NAME + " TEXT" + ", " + 
				C_AREA_ID + " INTEGER" + ", " +
				C_IS_ACTIVE + " INTEGER" + " )";
	}

	/**
	 * Rows that break a constraint are skipped instead of raising an error; the only declared
	 * constraint is the _ID primary key.
	 */
	public static void insertOrIgnore(ContentValues values) {
		LogHelper.i(TAG, "insertOrIgnore on " + values);
		db.insertWithOnConflict(Info.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * Full sync for music entries, so after this call the active rows are exactly the items in the
	 * list.
	 */
	public static void updateArea(List<MusicItem> list) {
		ContentValues v = new ContentValues();
		v.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(false));
		// Deactivates every row first, so the loop leaves active only the entries present in the
		// list.
		db.update(Info.TABLE_NAME, v, null, null);
		Iterator<MusicItem> iter = list.iterator();
		while (iter.hasNext()) {
			// Only the id and area id are read, through the DeviceItem type.
			DeviceItem item = iter.next();
			int id = item.getId();
			int areaId = item.getAreaId();
			String selection = Info.C_AREA_ID + "=" + areaId + " AND " + Info.C_ID + "=" + id;
			ContentValues val = new ContentValues();
			val.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(true));
			// An existing row keeps its name and only becomes active again.
			int updateNum = db.update(Info.TABLE_NAME, val, selection, null);
			if (updateNum > 0)
				continue;
			// New rows get every column in a separate values object, with the default name and
			// active set.
			ContentValues values = new ContentValues();
			values.put(Info.C_ID, id);
			values.put(Info.C_NAME, getDefaultName(id));
			values.put(Info.C_AREA_ID, areaId);
			values.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(true));
			// Throws SQLException if the insert fails, which ends the sync partway, leaving
			// earlier items already written.
			db.insertOrThrow(Info.TABLE_NAME, null, values);
		}
	}

	/**
	 * A fixed prefix, a hyphen and the id; id 3 gives the prefix followed by "-3".
	 */
	private static String getDefaultName(int id) {
		return "\u80cc\u666f\u97f3\u4e50-" + id;
	}

	/**
	 * Distinct area ids that have an active entry, in the order of each area's first row by _ID;
	 * the set is empty when none is active.
	 */
	public static LinkedHashSet<Integer> queryAreaIdWhichHasMusic() {
		LinkedHashSet<Integer> set = new LinkedHashSet<Integer>();
		String selection = Info.C_IS_ACTIVE + "=" + DbHelper.boolToInt(true);
		String col[] = { Info.C_AREA_ID };
		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null, null, Info.GET_ALL_ORDER_BY);
		try {
			if (cursor.moveToFirst()) {
				do {
					int areaId = cursor.getInt(0);
					set.add(areaId);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return set;
	}

	/**
	 * Active entries in one area, in _ID order; each item takes its area from the argument.
	 */
	public static ArrayList<MusicItem> queryActiveMusicItemsInArea(int areaId) {
		ArrayList<MusicItem> list = new ArrayList<MusicItem>();
		String selection = Info.C_AREA_ID + "=" + areaId + " AND " + Info.C_IS_ACTIVE + "=" + DbHelper.boolToInt(true);
		String col[] = { Info.C_ID, Info.C_NAME };
		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null, null, Info.GET_ALL_ORDER_BY);
		try {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					MusicItem musicItem = new MusicItem(id, name, areaId);
					list.add(musicItem);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * areaIds is placed verbatim inside IN (...) and must be a comma-separated list such as "2,4";
	 * the area of each item is read from its row.
	 */
	public static ArrayList<MusicItem> queryActiveMusicItemsInAreas(String areaIds) {
		ArrayList<MusicItem> list = new ArrayList<MusicItem>();
		String selection = Info.C_AREA_ID + " in (" + areaIds + ") AND " + Info.C_IS_ACTIVE + "=" + DbHelper.boolToInt(true);
		String col[] = { Info.C_ID, Info.C_NAME, Info.C_AREA_ID };
		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null, null, Info.GET_ALL_ORDER_BY);
		try {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					int areaId = cursor.getInt(2);
					MusicItem musicItem = new MusicItem(id, name, areaId);
					list.add(musicItem);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Every active entry in every area, in _ID order.
	 */
	public static ArrayList<MusicItem> queryActiveMusicItems() {
		ArrayList<MusicItem> list = new ArrayList<MusicItem>();
		String selection = Info.C_IS_ACTIVE + "=" + DbHelper.boolToInt(true);
		String col[] = { Info.C_ID, Info.C_NAME, Info.C_AREA_ID };
		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null, null, Info.GET_ALL_ORDER_BY);
		try {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					int areaId = cursor.getInt(2);
					MusicItem musicItem = new MusicItem(id, name, areaId);
					list.add(musicItem);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Renames an existing row only and returns false when no row matches; it never inserts.
	 */
	public static boolean updataSocketName(int areaId, int id, String newName) {
		String selection = Info.C_AREA_ID + "=" + areaId + " AND " + Info.C_ID + "=" + id;
		ContentValues val = new ContentValues();
		val.put(Info.C_NAME, newName);
		int updateNum = db.update(Info.TABLE_NAME, val, selection, null);
		return updateNum > 0;
	}

	/**
	 * Returns the first matching name by _ID, or null when there is none; inactive rows are
	 * included.
	 */
	public static String queryVenName(int areaId, int id) {
		String selection = Info.C_AREA_ID + "=" + areaId + " AND " + Info.C_ID + "=" + id;
		String col[] = { Info.C_NAME };
		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null, null, Info.GET_ALL_ORDER_BY);
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} finally {
			cursor.close();
		}
		return null;
	}

	/**
	 * Re-reads the shared handle from DbHelper so later calls use whatever database it now
	 * returns.
	 */
	public static void switchDb() {
		db = DbHelper.getInstance(AppContext.getInstace()).getDatebase();
	}
	
}
