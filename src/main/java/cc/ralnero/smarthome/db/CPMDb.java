/*
 * Stores CPM entries in the SQLite table "cpm", keyed by the pair of area id and module id, with a
 * separate _ID row number that orders every query. All methods share one static database handle
 * taken from the DbHelper instance when the class loads, and switchDb fetches it again. updateCPMs
 * syncs the table against a full list of present modules: it clears every is_active flag, then
 * reactivates or inserts each listed module. The query methods read back only rows whose flag is
 * set. Names survive the sync because reactivation touches only is_active, and they change only
 * through updataSocketName.
 */
package cc.ralnero.smarthome.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.bean.CPMItem;
import cc.ralnero.smarthome.tool.LogHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class CPMDb {
	private static final String TAG = CPMDb.class.getSimpleName();
	
	/**
	 * Table name, column names and the create statement. Nothing in the schema makes (area_id, id)
	 * unique, so uniqueness comes only from the lookups in the methods below.
	 */
	public static abstract class Info implements BaseColumns {
		static final String TABLE_NAME = "cpm";

		static final String C_ID = "id";
		static final String C_NAME = "name";
		static final String C_AREA_ID = "area_id";
		static final String C_IS_ACTIVE = "is_active";

		static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ C_ID + " INTEGER, " + C_NAME + " TEXT, "
				+ C_AREA_ID + " INTEGER, "
				+ C_IS_ACTIVE + " INTEGER "
				+ ")";


		/**
		 * Ascending _ID returns rows in the order they were inserted.
		 */
		private static final String GET_ALL_ORDER_BY = _ID + " ASC";
	}
	
	/**
	 * Shared by every method; only switchDb replaces it.
	 */
	private static SQLiteDatabase db;

	static {
		db = DbHelper.getInstance(AppContext.getInstace()).getDatebase();
	}
	
	public static void insertOrIgnore(ContentValues values) {
		LogHelper.i(TAG, "insertOrIgnore on " + values);
		// The existence check runs only when both keys are present; if either is missing, the row
		// is inserted directly.
		Integer areaId = values.getAsInteger(Info.C_AREA_ID);
		Integer id = values.getAsInteger(Info.C_ID);
		if (areaId != null && id != null) {
			String selection = Info.C_AREA_ID + "=? AND " + Info.C_ID + "=?";
			Cursor cursor = db.query(Info.TABLE_NAME, new String[] { BaseColumns._ID },
					selection, new String[] { areaId.toString(), id.toString() }, null, null, null);
			try {
				if (cursor.moveToFirst()) {
					return;
				}
			} finally {
				cursor.close();
			}
		}
		// The only constraint is the _ID primary key, so the ignore flag alone would not stop a
		// second row with the same area and id; the query above is what prevents that.
		db.insertWithOnConflict(Info.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}
	
	/**
	 * Callers pass the complete current set of modules, so an empty list leaves every row
	 * inactive.
	 */
	public static void updateCPMs(List<CPMItem> list) {
		ContentValues v = new ContentValues();
		v.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(false));
		// The null where clause clears every row before the loop sets the listed ones back.
		// Example: rows (1,2) and (1,3) with list [(1,3),(2,5)] leave (1,2) inactive, reactivate
		// (1,3) and insert (2,5) with the default name.
		db.update(Info.TABLE_NAME, v, null, null);
		
		for (CPMItem pair: list) {
			int id= pair.getId(); 
			int areaId = pair.getAreaId();

			String selection = Info.C_AREA_ID + "=" + areaId
					+ " AND " + Info.C_ID + "=" + id;
			ContentValues val = new ContentValues();
			
			val.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(true));
			
			// A positive count means the pair already exists and keeps its stored name; only
			// unknown pairs fall through to the insert.
			if (db.update(Info.TABLE_NAME, val, selection, null) > 0) {
				continue;
			}

			ContentValues values = new ContentValues();
			values.put(Info.C_ID, id);
			values.put(Info.C_NAME, getDefaultName(id));
			values.put(Info.C_AREA_ID, areaId);
			values.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(true));
			
			// insertOrThrow raises SQLException if the insert fails, which ends the loop partway
			// with earlier items already written.
			db.insertOrThrow(Info.TABLE_NAME, null, values);
		}
	}
	
	private static String getDefaultName(int id) {
		// A fixed prefix plus the id; for example, id 7 gives the prefix followed by "7".
		return "CPM模块-" + id;
	}
	
	public static LinkedHashSet<Integer> queryAreaIdWhichHasCPM() {
		// LinkedHashSet drops repeated areas and keeps the order of first appearance by _ID, so
		// active rows in areas 3, 1, 3 give {3, 1}.
		LinkedHashSet<Integer> set = new LinkedHashSet<Integer>();

		String selection = Info.C_IS_ACTIVE + "=" + DbHelper.boolToInt(true);
		String[] col = { Info.C_AREA_ID };

		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null,
				null, Info.GET_ALL_ORDER_BY);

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

	public static ArrayList<CPMItem> queryActiveCPMItemsInArea(int areaId) {
		ArrayList<CPMItem> list = new ArrayList<CPMItem>();

		String selection = Info.C_AREA_ID + "=" + areaId + " AND " + Info.C_IS_ACTIVE
				+ "=" + DbHelper.boolToInt(true);
		String[] col = { Info.C_ID, Info.C_NAME };

		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null,
				null, Info.GET_ALL_ORDER_BY);

		try {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					
					// The area id comes from the argument rather than the row, since the selection
					// already fixes it.
					CPMItem cpmItem = new CPMItem(id, name, areaId);
					list.add(cpmItem);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return list;
	}
	
	public static ArrayList<CPMItem> queryActiveCPMItemsInAreas(String areaIds) {
		ArrayList<CPMItem> list = new ArrayList<CPMItem>();

		// areaIds is placed as-is inside in (...), so it has to be a comma-separated list; "1,4"
		// gives area_id in (1,4).
		String selection = Info.C_AREA_ID + " in (" + areaIds + ") AND " + Info.C_IS_ACTIVE
				+ "=" + DbHelper.boolToInt(true);
		String[] col = { Info.C_ID, Info.C_NAME, Info.C_AREA_ID };

		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null,
				null, Info.GET_ALL_ORDER_BY);

		try {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					int areaId = cursor.getInt(2);
					
					CPMItem cpmItem = new CPMItem(id, name, areaId);
					list.add(cpmItem);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return list;
	}

	public static ArrayList<CPMItem> queryActiveCPMItems() {
		ArrayList<CPMItem> list = new ArrayList<CPMItem>();

		String selection =  Info.C_IS_ACTIVE
				+ "=" + DbHelper.boolToInt(true);
		String[] col = { Info.C_ID, Info.C_NAME, Info.C_AREA_ID };

		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null,
				null, Info.GET_ALL_ORDER_BY);

		try {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					int areaId = cursor.getInt(2);
					
					CPMItem cpmItem = new CPMItem(id, name, areaId);
					list.add(cpmItem);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return list;
	}

	/**
	 * Renames every row with this area and id, active or not. Returns false when none match, and
	 * never inserts.
	 */
	public static boolean updataSocketName(int areaId, int id, String newName) {
		String selection = Info.C_AREA_ID + "=" + areaId
				+ " AND " + Info.C_ID + "=" + id;

		ContentValues val = new ContentValues();
		val.put(Info.C_NAME, newName);
		
		return db.update(Info.TABLE_NAME, val, selection, null) > 0;
	}

	/**
	 * 可能会返回null
	 */
	public static String queryVenName(int areaId, int id) {
		String selection = Info.C_AREA_ID + "=" + areaId
				+ " AND " + Info.C_ID + "=" + id;
		String[] col = { Info.C_NAME };

		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null,
				null, Info.GET_ALL_ORDER_BY);

		try {
			// Reads the name of the first matching row by _ID, whatever its is_active value.
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} finally {
			cursor.close();
		}
		return null;
	}
	
	/**
	 * Call this after DbHelper's database changes; until then every method keeps using the handle
	 * captured earlier.
	 */
	public static void switchDb() {
		db = DbHelper.getInstance(AppContext.getInstace()).getDatebase();
	}
}
