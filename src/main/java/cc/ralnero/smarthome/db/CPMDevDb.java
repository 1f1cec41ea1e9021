/*
 * Stores sub-devices in the SQLite table "cpmdev", each identified by the triple of area id,
 * device id and parent id (pid), and carrying a name and a type name. All methods share one static
 * handle from the DbHelper instance, which switchDb refreshes. updateCPMDevs only marks the listed
 * triples active and refreshes their type names; it never clears other rows, so a row leaves the
 * active set only when delCPMItems removes it. The query methods filter on is_active and build
 * CPMDevItem objects field by field from a fixed five-column projection.
 */
package cc.ralnero.smarthome.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.bean.CPMDevItem;
import cc.ralnero.smarthome.tool.LogHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class CPMDevDb {
	private static final String TAG = CPMDevDb.class.getSimpleName();
	
	/**
	 * Column names and schema. There is no unique constraint beyond _ID, so uniqueness of the
	 * triple depends on the lookups in the methods below.
	 */
	public static abstract class Info implements BaseColumns {
		static final String TABLE_NAME = "cpmdev";

		static final String C_ID = "id";
		static final String C_NAME = "name";
		static final String C_AREA_ID = "area_id";
		static final String C_IS_ACTIVE = "is_active";
		static final String C_PID = "pid";
		static final String C_TYPE = "";
		static final String C_TYPE_NAME = "type_name";

		static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ C_ID + " INTEGER, " + C_NAME + " TEXT, "
				+ C_AREA_ID + " INTEGER, "
				+ C_IS_ACTIVE + " INTEGER, "
				+ C_PID + " INTEGER, "
				+ C_TYPE_NAME + " TEXT "
				+ ")";


		/**
		 * Ascending _ID returns rows in insertion order.
		 */
		private static final String GET_ALL_ORDER_BY = _ID + " ASC";
	}
	
	private static SQLiteDatabase db;

	static {
		db = DbHelper.getInstance(AppContext.getInstace()).getDatebase();
	}
	
	public static void insertOrIgnore(ContentValues values) {
		LogHelper.i(TAG, "insertOrIgnore on " + values);
		Integer areaId = values.getAsInteger(Info.C_AREA_ID);
		Integer id = values.getAsInteger(Info.C_ID);
		// All three keys must be present for the duplicate check; if any is missing, the row is
		// inserted without checking.
		Integer pid = values.getAsInteger(Info.C_PID);
		if (areaId != null && id != null && pid != null) {
			String selection = Info.C_AREA_ID + "=? AND " + Info.C_ID + "=? AND " + Info.C_PID + "=?";
			Cursor cursor = db.query(Info.TABLE_NAME, new String[] { BaseColumns._ID },
					selection, new String[] { areaId.toString(), id.toString(), pid.toString() }, null, null, null);
			try {
				if (cursor.moveToFirst()) {
					return;
				}
			} finally {
				cursor.close();
			}
		}
		// CONFLICT_IGNORE only covers the _ID key, so the query above is what keeps a triple from
		// being stored twice.
		db.insertWithOnConflict(Info.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}
	

	/**
	 * Wraps the single item in a list so both entry points share one code path.
	 */
	public static void updateCPMDev(CPMDevItem item) {
		List<CPMDevItem> list = new ArrayList<CPMDevItem>();
		list.add(item);
		updateCPMDevs(list);
	}
	
	/**
	 * Does not reset is_active on other rows, so devices missing from the list stay active.
	 */
	public static void updateCPMDevs(List<CPMDevItem> list) {
		for (CPMDevItem item : list) {
			int id = item.id;
			int areaId = item.area_id;
			int pid = item.pid;
			String type_name = item.type_name;

			String selection = Info.C_AREA_ID + "=" + areaId
					+ " AND " + Info.C_ID + "=" + id +
					" AND "+Info.C_PID+"="+pid;
			ContentValues val = new ContentValues();
			
			val.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(true));
			val.put(Info.C_TYPE_NAME, type_name);

			// On a match, the existing name is kept and only is_active and type_name change; a
			// zero count means the triple is new.
			if (db.update(Info.TABLE_NAME, val, selection, null) > 0) {
				continue;
			}

			ContentValues values = new ContentValues();
			values.put(Info.C_ID, id);
			// New rows get this fixed placeholder name until updataSocketName renames them.
			values.put(Info.C_NAME, "485设备的子设备");
			values.put(Info.C_PID, pid);
			values.put(Info.C_AREA_ID, areaId);
			values.put(Info.C_TYPE_NAME, type_name);
			values.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(true));
			
			// insertOrThrow raises SQLException on failure, leaving earlier items in the list
			// already written.
			db.insertOrThrow(Info.TABLE_NAME, null, values);
		}
	}
	
	public static LinkedHashSet<Integer> queryAreaIdWhichHasCPMDev() {
		// Collects each area that has any active sub-device, without repeats, in order of first
		// appearance by _ID; active rows in areas 5, 2, 5 give {5, 2}.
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

	public static ArrayList<CPMDevItem> queryActiveCPMDevItemsInArea(int areaId, int pid) {
		ArrayList<CPMDevItem> list = new ArrayList<CPMDevItem>();

		// Filters on both area and pid, so only that parent's active children in that area are
		// returned.
		String selection = Info.C_AREA_ID + "=" + areaId + " AND " + Info.C_IS_ACTIVE
				+ "=" + DbHelper.boolToInt(true)+
				" AND "+Info.C_PID+"="+pid;
		// The column order here fixes the cursor indexes read below: 0 id, 1 name, 2 pid, 3
		// type_name, 4 area_id.
		String[] col = { Info.C_ID, Info.C_NAME, Info.C_PID, Info.C_TYPE_NAME, Info.C_AREA_ID  };

		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null,
				null, Info.GET_ALL_ORDER_BY);

		try {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					int pids = cursor.getInt(2);
					String type_name = cursor.getString(3);
					int area_id = cursor.getInt(4);
					
					CPMDevItem cpmItem = new CPMDevItem();
					cpmItem.type_name=type_name;
					cpmItem.name=name;
					cpmItem.pid=pids;
					cpmItem.id=id;
					cpmItem.area_id=area_id;
					list.add(cpmItem);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return list;
	}
	
	
	public static ArrayList<CPMDevItem> queryActiveCPMItems4TypeName(String type_str) {
		ArrayList<CPMDevItem> list = new ArrayList<CPMDevItem>();

		String selection =  Info.C_IS_ACTIVE
				+ "=" + DbHelper.boolToInt(true)+
		" AND "+Info.C_TYPE_NAME+"=?";
		// The type is bound as an argument. String.valueOf turns a null type_str into the text
		// "null", which then matches only rows storing that literal.
		String[] selectionArgs = { String.valueOf(type_str) };
		String[] col = { Info.C_ID, Info.C_NAME, Info.C_PID, Info.C_TYPE_NAME, Info.C_AREA_ID  };

		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, selectionArgs, null,
				null, Info.GET_ALL_ORDER_BY);

		try {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					int pids = cursor.getInt(2);
					String type_name = cursor.getString(3);
					int area_id = cursor.getInt(4);
					CPMDevItem cpmItem = new CPMDevItem();
					cpmItem.type_name=type_name;
					cpmItem.name=name;
					cpmItem.pid=pids;
					cpmItem.id=id;
					cpmItem.area_id=area_id;
					list.add(cpmItem);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return list;
	}
	
	public static ArrayList<CPMDevItem> queryActiveCPMItems(int pid) {
		ArrayList<CPMDevItem> list = new ArrayList<CPMDevItem>();

		// Active children of one parent across all areas.
		String selection =  Info.C_IS_ACTIVE
				+ "=" + DbHelper.boolToInt(true)+
		" AND "+Info.C_PID+"="+pid;
		String[] col = { Info.C_ID, Info.C_NAME, Info.C_PID, Info.C_TYPE_NAME, Info.C_AREA_ID  };

		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null,
				null, Info.GET_ALL_ORDER_BY);

		try {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					int pids = cursor.getInt(2);
					String type_name = cursor.getString(3);
					int area_id = cursor.getInt(4);
					CPMDevItem cpmItem = new CPMDevItem();
					cpmItem.type_name=type_name;
					cpmItem.name=name;
					cpmItem.pid=pids;
					cpmItem.id=id;
					cpmItem.area_id=area_id;
					list.add(cpmItem);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return list;
	}
	
	
	public static ArrayList<CPMDevItem> queryActiveCPMItems() {
		ArrayList<CPMDevItem> list = new ArrayList<CPMDevItem>();

		// Every active row, for every parent and area.
		String selection =  Info.C_IS_ACTIVE
				+ "=" + DbHelper.boolToInt(true);
		String[] col = { Info.C_ID, Info.C_NAME, Info.C_PID, Info.C_TYPE_NAME, Info.C_AREA_ID  };

		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null,
				null, Info.GET_ALL_ORDER_BY);

		try {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					int pids = cursor.getInt(2);
					String type_name = cursor.getString(3);
					int area_id = cursor.getInt(4);
					CPMDevItem cpmItem = new CPMDevItem();
					cpmItem.type_name=type_name;
					cpmItem.name=name;
					cpmItem.pid=pids;
					cpmItem.id=id;
					cpmItem.area_id=area_id;
					list.add(cpmItem);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return list;
	}

	
	/**
	 * 删除485子设备信息。
	 */
	public static void delCPMItems(CPMDevItem cpmDevItem) {
		// Removes every row matching the triple, active or not; a triple with no row deletes
		// nothing.
		String selection= Info.C_AREA_ID + "=" +cpmDevItem.area_id
				+ " AND " + Info.C_ID + "=" +cpmDevItem.id +
				" AND "+Info.C_PID+"="+cpmDevItem.pid;
		db.delete(Info.TABLE_NAME,selection,null);
	}
	
	public static boolean updataSocketName(int areaId, int pid, int id, String newName, String type_name) {
		// A matching triple gets its name, type name and key columns rewritten, and the method
		// returns true; otherwise a new row is inserted and it returns false.
		String selection = Info.C_AREA_ID + "=" + areaId
				+ " AND " + Info.C_ID + "=" + id +
		" AND "+Info.C_PID+"="+pid;

		ContentValues val = new ContentValues();
		val.put(Info.C_NAME, newName);
		val.put(Info.C_TYPE_NAME, type_name);
		
		val.put(Info.C_AREA_ID, areaId);
		val.put(Info.C_ID, id);
		val.put(Info.C_PID, pid);
		
		if(db.update(Info.TABLE_NAME, val, selection, null) > 0){
			return true;
		}else{
			// The inserted row has no is_active value, so the active-only queries skip it until
			// updateCPMDevs marks it active. insertOrThrow raises SQLException if the insert
			// fails.
			db.insertOrThrow(Info.TABLE_NAME, null, val);
			return false;
		}
	}

	/**
	 * 可能会返回null
	 */
	public static String queryVenName(int areaId, int id) {
		// Matches on area and id only, not pid. When several parents share that pair, the name of
		// the lowest-_ID row is returned, and null when no row matches.
		String selection = Info.C_AREA_ID + "=" + areaId
				+ " AND " + Info.C_ID + "=" + id;
		String[] col = { Info.C_NAME };

		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null,
				null, Info.GET_ALL_ORDER_BY);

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
	 * Refreshes the shared handle; call it after DbHelper switches databases.
	 */
	public static void switchDb() {
		db = DbHelper.getInstance(AppContext.getInstace()).getDatebase();
	}
}
