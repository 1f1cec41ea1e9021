/*
 * Keeps a local SQLite table of protocol converters with name, area, active flag, type, brand and
 * model. Unlike the light and music tables, the upserts find a row by device id alone, so a
 * converter that moves to another area has its row updated rather than duplicated. The list sync
 * deactivates every row, then refreshes or inserts each converter in the list. Brand, model and
 * type are written here, but none of the queries read them. The queries turn active rows into
 * SwitchItem objects with the EXISTENCE category.
 */
package cc.ralnero.smarthome.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.bean.SwitchItem;
import cc.ralnero.smarthome.model.DevCategory;
import cc.ralnero.smarthome.protocol.withgateway.SwOptProtocolConverter;
import cc.ralnero.smarthome.tool.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class ProtocolConverterDb {

	private static final String TAG = ProtocolConverterDb.class.getSimpleName();
	/**
	 * Shared by every method; switchDb is the only thing that replaces it.
	 */
	private static SQLiteDatabase db = DbHelper.getInstance(AppContext.getInstace()).getDatebase();

	public static abstract class Info implements BaseColumns {
		static final String TABLE_NAME = "protocol_converter";
		static final String C_ID = "id";
		static final String C_NAME = "name";
		static final String C_AREA_ID = "area_id";
		static final String C_IS_ACTIVE = "is_active";
		static final String C_TYPE = "type";
		static final String C_BRAND = "brand";
		static final String C_MODEL = "model";
		private static final String GET_ALL_ORDER_BY = _ID + " ASC";
		/**
		 * type, brand and model are stored as integers, taken from the converter item's getters.
		 */
		static final String CREATE_TABLE = "create table " + TABLE_NAME + " (" +
				_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				C_ID + " INTEGER" + ", " + 
				C_NAME + " TEXT" + ", " + 
				C_AREA_ID + " INTEGER" + ", " +
				C_IS_ACTIVE + " INTEGER" + ", " +
				C_TYPE + " INTEGER" + ", " +
				C_BRAND + " INTEGER" + ", " +
				C_MODEL + " INTEGER )";
	}

	/**
	 * Skips a row that breaks a constraint instead of raising an error; the only declared
	 * constraint is the _ID primary key.
	 */
	public static void insertOrIgnore(ContentValues values) {
		LogHelper.i(TAG, "insertOrIgnore on " + values);
		db.insertWithOnConflict(Info.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * Upsert keyed by id alone: an existing row gets a new name and area and is set active;
	 * otherwise a row is inserted with type, brand and model left null.
	 */
	public static void updateProtocolConverter(int id, String name, int areaId) {
		String selection = Info.C_ID + "=" + id;
		ContentValues val = new ContentValues();
		val.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(true));
		val.put(Info.C_NAME, name);
		val.put(Info.C_AREA_ID, areaId);
		int updateNum = db.update(Info.TABLE_NAME, val, selection, null);
		if (updateNum <= 0) {
			// The id is added only on the insert path; the update path already selects on it.
			val.put(Info.C_ID, id);
			db.insertOrThrow(Info.TABLE_NAME, null, val);
		}
	}

	/**
	 * Full sync: after this call, only the converters in the list remain active.
	 */
	public static void updateProtocolConverter(List<SwOptProtocolConverter> list) {
		ContentValues v = new ContentValues();
		v.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(false));
		// Every row is deactivated before the loop, so converters absent from the list end up
		// inactive.
		db.update(Info.TABLE_NAME, v, null, null);

		Iterator<SwOptProtocolConverter> iter = list.iterator();
		while (iter.hasNext()) {
			SwOptProtocolConverter item = iter.next();
			int id = item.getId();
			int areaId = item.getAreaId();
			// Matching on id alone lets the area, type, brand and model of an existing row be
			// overwritten with the current values.
			String selection = Info.C_ID + "=" + id;
			ContentValues val = new ContentValues();
			val.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(true));
			val.put(Info.C_AREA_ID, areaId);
			val.put(Info.C_TYPE, item.getType());
			val.put(Info.C_BRAND, item.getBrand());
			val.put(Info.C_MODEL, item.getModel());
			// An existing row keeps its name; only a new row gets the default name below.
			int updateNum = db.update(Info.TABLE_NAME, val, selection, null);
			if (updateNum > 0) 
				continue;
			// The values already hold the active flag, area, type, brand and model, so the insert
			// writes every column.
			val.put(Info.C_ID, id);
			val.put(Info.C_NAME, getDefaultName(id));
			db.insertOrThrow(Info.TABLE_NAME, null, val);
		}
	}

	/**
	 * A fixed prefix, a hyphen and the id; id 8 gives the prefix followed by "-8".
	 */
	private static String getDefaultName(int id) {
		return "\u534f\u8bae\u8f6c\u6362\u5668-" + id;
	}

	/**
	 * Distinct areas with an active converter, in the order of each area's first row by _ID; the
	 * set is empty when none is active.
	 */
	public static LinkedHashSet<Integer> queryAreaIdWhichHasExistence() {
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
	 * Each row becomes a SwitchItem tagged DevCategory.EXISTENCE, with its area taken from the
	 * argument.
	 */
	public static ArrayList<SwitchItem> queryActiveExistenceItemsInArea(int areaId) {
		ArrayList<SwitchItem> list = new ArrayList<SwitchItem>();
		String selection = Info.C_AREA_ID + "=" + areaId + " AND " + Info.C_IS_ACTIVE + "=" + DbHelper.boolToInt(true);
		String col[] = { Info.C_ID, Info.C_NAME };
		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null, null, Info.GET_ALL_ORDER_BY);
		try {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					SwitchItem socketItem = new SwitchItem(id, DevCategory.EXISTENCE, name, areaId);
					list.add(socketItem);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Looks up a single active converter by id in any area; it returns null when none is active,
	 * and the first row by _ID if several match.
	 */
	public static SwitchItem queryActiveProtocolConverterItem(int id) {
		String selection = Info.C_ID + "=" + id + " AND " + Info.C_IS_ACTIVE + "=" + DbHelper.boolToInt(true);
		String col[] = { Info.C_NAME, Info.C_AREA_ID };
		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null, null, Info.GET_ALL_ORDER_BY);
		try {
			if (cursor.moveToFirst()) {
				String name = cursor.getString(0);
				int areaId = cursor.getInt(1);
				return new SwitchItem(id, DevCategory.EXISTENCE, name, areaId);
			}
		} finally {
			cursor.close();
		}
		return null;
	}

	/**
	 * Every active converter in _ID order, each as a SwitchItem tagged EXISTENCE.
	 */
	public static ArrayList<SwitchItem> queryActiveProtocolConverterItems() {
		ArrayList<SwitchItem> list = new ArrayList<SwitchItem>();
		String selection = Info.C_IS_ACTIVE + "=" + DbHelper.boolToInt(true);
		String col[] = { Info.C_ID, Info.C_NAME, Info.C_AREA_ID };
		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null, null, Info.GET_ALL_ORDER_BY);
		try {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					int areaId = cursor.getInt(2);
					SwitchItem item = new SwitchItem(id, DevCategory.EXISTENCE, name, areaId);
					list.add(item);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Unlike the upserts, a rename matches on area and id together, so it returns false if the row
	 * is stored under a different area.
	 */
	public static boolean updataExistenceName(int areaId, int id, String newName) {
		String selection = Info.C_AREA_ID + "=" + areaId + " AND " + Info.C_ID + "=" + id;
		ContentValues val = new ContentValues();
		val.put(Info.C_NAME, newName);
		int updateNum = db.update(Info.TABLE_NAME, val, selection, null);
		return updateNum > 0;
	}

	/**
	 * Returns the first matching name by _ID or null; the active flag is not checked.
	 */
	public static String queryExistenceName(int areaId, int id) {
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
	 * Re-reads the shared handle from DbHelper; until this runs, all methods keep the previous
	 * one.
	 */
	public static void switchDb() {
		db = DbHelper.getInstance(AppContext.getInstace()).getDatebase();
	}

}
