/*
 * Keeps a local SQLite table of lights, each identified by its area id and device id together,
 * with an active flag, a display name, a dimmable flag and a type string. A full sync goes through
 * updateLights, which first marks every row inactive and then reactivates or inserts each light in
 * the given list. Lights missing from the latest list keep their rows but drop out of every query
 * that filters on the active flag. The updateLight overloads upsert a single row the same way:
 * they try an update and insert when no row matched. The queries read rows in _ID order and
 * rebuild LightItem or DimmableLightItem objects from the dimmable flag, all through the shared
 * static db handle that switchDb replaces.
 */
package cc.ralnero.smarthome.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.bean.DimmableLightItem;
import cc.ralnero.smarthome.bean.LightItem;
import cc.ralnero.smarthome.tool.LogHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LightDb {

	/**
	 * Read once from DbHelper when the class loads and used by every method; it changes only when
	 * switchDb runs.
	 */
	private static SQLiteDatabase db = DbHelper.getInstance(AppContext.getInstace()).getDatebase();
	private static final String TAG = LightDb.class.getSimpleName();

	/**
	 * _ID from BaseColumns is the autoincrement row key, while C_ID holds the device id; the
	 * methods find a light by C_AREA_ID and C_ID together, never by _ID.
	 */
	public static abstract class Info implements BaseColumns {
		static final String TABLE_NAME = "light";
		static final String C_ID = "id";
		static final String C_NAME = "name";
		static final String C_AREA_ID = "area_id";
		static final String C_IS_ACTIVE = "is_active";
		static final String C_TYPE = "type";
		static final String C_IS_DIMMABLE = "is_dimmable";
		private static final String GET_ALL_ORDER_BY = _ID + " ASC";
		/**
		 * is_dimmable defaults to 0, so a row inserted without that column, as by the
		 * four-argument updateLight, stores 0 there.
		 */
		static final String CREATE_TABLE = "create table " + TABLE_NAME + " (" +
				_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				C_ID + " INTEGER" + ", " +
				C_NAME + " TEXT" + ", " +
				C_AREA_ID + " INTEGER" + ", " +
				C_IS_ACTIVE + " INTEGER" + ", " +
				C_TYPE + " TEXT" + ", " +
				C_IS_DIMMABLE + " INTEGER DEFAULT 0" + ")";
	}

	/**
	 * With CONFLICT_IGNORE, a row that breaks a constraint is skipped instead of raising an error;
	 * the only declared constraint is the _ID primary key.
	 */
	public static void insertOrIgnore(ContentValues values) {
		LogHelper.i(TAG, "insertOrIgnore on " + values);
		db.insertWithOnConflict(Info.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * Upsert by area and id that forces active on and dimmable off; an existing row keeps its
	 * type, and a new row gets a null type. Example: updateLight(5, 2, "x") with no row for area
	 * 2, id 5 updates 0 rows and then inserts one.
	 */
	public static void updateLight(int id, int areaId, String name) {
		String selection = Info.C_AREA_ID + "=" + areaId + " AND " +
				Info.C_ID + "=" + id;
		ContentValues values = new ContentValues();
		values.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(true));
		values.put(Info.C_ID, id);
		values.put(Info.C_NAME, name);
		values.put(Info.C_AREA_ID, areaId);
		values.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(true));
		values.put(Info.C_IS_DIMMABLE, DbHelper.boolToInt(false));
		// update returns the number of rows it changed, so 0 means no row for this area and id
		// exists yet.
		int updateNum = db.update(Info.TABLE_NAME, values, selection, null);
		if (updateNum <= 0) {
			// insertOrThrow raises SQLException if the insert fails, rather than returning -1 as
			// insert does.
			db.insertOrThrow(Info.TABLE_NAME, null, values);
		}
	}

	/**
	 * Same upsert, but it stores the type and does not touch is_dimmable, so an updated row keeps
	 * its flag and a new row takes the column default.
	 */
	public static void updateLight(int id, int areaId, String name, String type) {
		String selection = Info.C_AREA_ID + "=" + areaId + " AND " +
				Info.C_ID + "=" + id;
		ContentValues values = new ContentValues();
		values.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(true));
		values.put(Info.C_ID, id);
		values.put(Info.C_NAME, name);
		values.put(Info.C_AREA_ID, areaId);
		values.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(true));
		values.put(Info.C_TYPE, type);
		int updateNum = db.update(Info.TABLE_NAME, values, selection, null);
		if (updateNum <= 0) {
			db.insertOrThrow(Info.TABLE_NAME, null, values);
		}
	}

	/**
	 * Full sync: after this call, the active rows are exactly the lights in the list.
	 */
	public static void updateLights(List<LightItem> list) {
		ContentValues v = new ContentValues();
		v.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(false));
		// A null where clause updates every row, so this must run before the loop; doing it after
		// would deactivate the rows the loop just set.
		db.update(Info.TABLE_NAME, v, null, null);

		Iterator<LightItem> iter = list.iterator();
		while (iter.hasNext()) {
			LightItem item = iter.next();
			int id = item.getId();
			int areaId = item.getAreaId();
			// Dimmability comes only from the item's runtime class.
			boolean isDimmable = (item instanceof DimmableLightItem) ? true : false;
			String selection = Info.C_AREA_ID + "=" + areaId + " AND " + Info.C_ID + "=" + id;
			ContentValues val = new ContentValues();
			val.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(true));
			val.put(Info.C_IS_DIMMABLE, DbHelper.boolToInt(isDimmable));
			// An existing row keeps its name and type; only the active and dimmable flags are
			// rewritten.
			int updateNum = db.update(Info.TABLE_NAME, val, selection, null);
			if (updateNum > 0) {
				continue;
			}
			// The same values object gains id, name and area so that the insert writes every
			// column except type, which stays null.
			val.put(Info.C_ID, id);
			val.put(Info.C_NAME, getDefaultName(id));
			val.put(Info.C_AREA_ID, areaId);
			db.insertOrThrow(Info.TABLE_NAME, null, val);
		}
	}

	/**
	 * A fixed prefix, a hyphen and the id; id 12 gives the prefix followed by "-12".
	 */
	private static String getDefaultName(int id) {
		return "\u706f-" + id;
	}

	/**
	 * The set has no duplicates, and LinkedHashSet keeps first-seen order, so areas come in the
	 * order of their earliest active row by _ID; it is empty when no light is active.
	 */
	public static LinkedHashSet<Integer> queryAreaIdWhichHasLight() {
		LinkedHashSet<Integer> set = new LinkedHashSet<Integer>();
		String selection = Info.C_IS_ACTIVE + "=" + DbHelper.boolToInt(true);
		String col[] = { Info.C_AREA_ID };
		// The cursor is closed in finally, so it is released even if reading a row throws.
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

	/** query light to obtain the exact type of light */
	public static ArrayList<LightItem> queryActiveLightItemsInArea(final int areaId) {
		// The area comes from the argument rather than the row; the type is read for every row but
		// used only for dimmable ones.
		ArrayList<LightItem> list = new ArrayList<LightItem>();
		String selection = Info.C_AREA_ID + "=" + areaId + " AND " + Info.C_IS_ACTIVE + "=" + DbHelper.boolToInt(true);
		String col[] = { Info.C_ID, Info.C_NAME, Info.C_IS_DIMMABLE, Info.C_TYPE };
		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null, null, Info.GET_ALL_ORDER_BY);
		try {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					boolean isDimmable = DbHelper.intToBool(cursor.getInt(2));
					String type = cursor.getString(3);
					if (isDimmable)
						list.add(new DimmableLightItem(id, name, areaId, type));
					else
						list.add(new LightItem(id, name, areaId));
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** query light to obtain the exact type of light */
	public static ArrayList<LightItem> queryActiveLightItemsInAreas(String areaIds) {
		// areaIds goes into IN (...) exactly as given, so the caller passes a comma-separated list
		// such as "1,3"; the results from all matched areas are interleaved in _ID order.
		ArrayList<LightItem> list = new ArrayList<LightItem>();
		String selection = Info.C_AREA_ID + " in (" + areaIds + ") AND " + Info.C_IS_ACTIVE + "=" + DbHelper.boolToInt(true);
		String col[] = { Info.C_ID, Info.C_NAME, Info.C_IS_DIMMABLE, Info.C_TYPE, Info.C_AREA_ID };
		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null, null, Info.GET_ALL_ORDER_BY);
		try {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					boolean isDimmable = DbHelper.intToBool(cursor.getInt(2));
					String type = cursor.getString(3);
					int areaId = cursor.getInt(4);
					if (isDimmable)
						list.add(new DimmableLightItem(id, name, areaId, type));
					else
						list.add(new LightItem(id, name, areaId));
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** query light to obtain the exact type of light */
	public static ArrayList<LightItem> queryActiveLightItems() {
		// The column order differs from the area queries: area is index 2 and the dimmable flag is
		// index 3.
		ArrayList<LightItem> list = new ArrayList<LightItem>();
		String selection = Info.C_IS_ACTIVE + "=" + DbHelper.boolToInt(true);
		String col[] = { Info.C_ID, Info.C_NAME, Info.C_AREA_ID, Info.C_IS_DIMMABLE, Info.C_TYPE };
		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null, null, Info.GET_ALL_ORDER_BY);
		try {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					int areaId = cursor.getInt(2);
					boolean isDimmable = DbHelper.intToBool(cursor.getInt(3));
					String type = cursor.getString(4);
					if (isDimmable)
						list.add(new DimmableLightItem(id, name, areaId, type));
					else
						list.add(new LightItem(id, name, areaId));
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Renames only; it never inserts, and it returns false when no row matches the area and id.
	 */
	public static boolean updataLightName(int areaId, int id, String newName) {
		String selection = Info.C_AREA_ID + "=" + areaId + " AND "
				+ Info.C_ID + "=" + id;
		ContentValues val = new ContentValues();
		val.put(Info.C_NAME, newName);
		int updateNum = db.update(Info.TABLE_NAME, val, selection, null);
		return updateNum > 0;
	}

	/**
	 * Like updataLightName, but it also overwrites the type; the dimmable flag is left as it is.
	 */
	public static boolean updataLightNameAndType(int areaId, int id, String newName,
			String type) {
		String selection = Info.C_AREA_ID + "=" + areaId + " AND "
				+ Info.C_ID + "=" + id;
		ContentValues val = new ContentValues();
		val.put(Info.C_NAME, newName);
		val.put(Info.C_TYPE, type);
		int updateNum = db.update(Info.TABLE_NAME, val, selection, null);
		return updateNum > 0;
	}

	/**
	 * Returns the first matching row's name by _ID, or null when there is none; the active flag is
	 * not checked, so inactive lights still return their name.
	 */
	public static String queryLightName(int areaId, int id) {
		String selection = Info.C_AREA_ID + "=" + areaId + " AND "
				+ Info.C_ID + "=" + id;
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
	 * query active id Set under certain area
	 */
	public static Set<Integer> queryActiveIdSet(int areaId) {
		// A HashSet, so the ids come back in no particular order.
		Set<Integer> set = new HashSet<Integer>();
		String selection = Info.C_IS_ACTIVE + "=" + DbHelper.boolToInt(true) + " AND " +
				Info.C_AREA_ID + "=" + areaId;
		String col[] = { Info.C_ID };
		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null, null, Info.GET_ALL_ORDER_BY);
		try {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(0);
					set.add(id);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return set;
	}

	/**
	 * Re-reads the handle from DbHelper; until this runs, every method keeps the handle read at
	 * class load or at the previous call.
	 */
	public static void switchDb() {
		db = DbHelper.getInstance(AppContext.getInstace()).getDatebase();
	}
}
