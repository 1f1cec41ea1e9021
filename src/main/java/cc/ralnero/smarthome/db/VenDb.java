/*
 * Tracks fresh-air units per area in the "ven" table the same way sockets are tracked: rows are
 * keyed by area id and unit id, flagged active or inactive rather than deleted, synced by
 * updateVens, and read back through active-only queries in _ID (insertion) order. Unlike the
 * socket table, this table stores no image. insertOrIgnore first looks for an existing area/unit
 * pair and returns without writing when one exists. One static database handle is shared by all
 * methods and replaced by switchDb.
 */
package cc.ralnero.smarthome.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.bean.DeviceItem;
import cc.ralnero.smarthome.bean.VenItem;
import cc.ralnero.smarthome.tool.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class VenDb {
	private static final String TAG = VenDb.class.getSimpleName();
	/**
	 * Obtained once at class load and kept until switchDb runs.
	 */
	private static SQLiteDatabase db = DbHelper.getInstance(AppContext.getInstace()).getDatebase();
	
	public static void insertOrIgnore(ContentValues values) {
		LogHelper.i(TAG, "insertOrIgnore on " + values);
		// getAsInteger returns null when the key is absent or cannot be converted; in that case
		// the duplicate check is skipped and the values go straight to the insert.
		Integer areaId = values.getAsInteger(Info.C_AREA_ID);
		Integer id = values.getAsInteger(Info.C_ID);
		if (areaId != null && id != null) {
			String where = Info.C_AREA_ID + "=? AND " + Info.C_ID + "=?";
			// Only _ID is fetched because the check needs to know only whether a matching row
			// exists.
			Cursor cursor = db.query(Info.TABLE_NAME, new String[] { Info._ID }, where,
					new String[] { areaId.toString(), id.toString() }, null, null, null);
			try {
				// An existing area/unit pair ends the call here and leaves that row untouched;
				// finally still closes the cursor.
				if (cursor.moveToFirst()) return;
			} finally {
				cursor.close();
			}
		}
		// The table's only unique column is _ID, so this ignore rule covers values with an
		// existing _ID, while the check above covers the area/unit pair.
		db.insertWithOnConflict(Info.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}
	
	/**
	 * 		  插入venList,激活已存在的电器，或者插入新纪录
	 * 		  并将其他多余的电器取消激活
	 */
	public static void updateVens(List<VenItem> venList) {
		// 首先让所有的电器都失效
		ContentValues v = new ContentValues();
		// Clearing every flag first means any unit missing from venList stays inactive; an empty
		// list deactivates all units.
		v.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(false));
		db.update(Info.TABLE_NAME, v, null, null);
		
		Iterator<VenItem> iter = venList.iterator();
		while (iter.hasNext()) {
			DeviceItem venItem = iter.next();
			int id = venItem.getId();
			int areaId = venItem.getAreaId();
			// 激活已存在的电器
			String where = Info.C_AREA_ID + "=" + areaId + " AND " + Info.C_ID + "=" + id;
			ContentValues val = new ContentValues();
			val.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(true));
			// An existing row keeps its name and is only reactivated; a unit repeated in venList
			// finds the row inserted on its first pass.
			int n = db.update(Info.TABLE_NAME, val, where, null);
			// 更新成功
			if (n > 0) continue;
			
			// 插入新电器
			ContentValues values = new ContentValues();
			// A new unit gets a default name built from its id, so id 2 becomes "新风-2".
			values.put(Info.C_ID, id);
			values.put(Info.C_NAME, getDefaultName(id));
			values.put(Info.C_AREA_ID, areaId);
			values.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(true));
			// 插入
			db.insertOrThrow(Info.TABLE_NAME, null, values);
		}
	}
	
	private static String getDefaultName(int id) {
		return "新风-" + id;
	}
	
	public static LinkedHashSet<Integer> queryAreaIdWhichHasVen() {
		// Repeated area ids collapse, in first-seen _ID order: active rows with areas 4, 2, 4 give
		// {4, 2}.
		LinkedHashSet<Integer> set = new LinkedHashSet<>();
		String selection = Info.C_IS_ACTIVE + "=" + DbHelper.boolToInt(true);
		String[] columns = {
			Info.C_AREA_ID
		};
		String orderBy = Info.GET_ALL_ORDER_BY;
		
		Cursor cursor = db.query(Info.TABLE_NAME, columns, selection, null, null, null, orderBy);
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
	 * 加载数据库中指定区域中的新风信息
	 * @param areaId
	 * @return
	 */
	public static ArrayList<VenItem> queryActiveVenItemsInArea(int areaId) {
		ArrayList<VenItem> list = new ArrayList<>();
		// Only active rows match; inactive units keep their rows but are not listed.
		String selection = Info.C_AREA_ID + "=" + areaId
				+ " AND " + Info.C_IS_ACTIVE + "=" + DbHelper.boolToInt(true);
		String[] columns = {
			Info.C_ID,
			Info.C_NAME,
		};
		String orderBy = Info.GET_ALL_ORDER_BY;
		
		Cursor cursor = db.query(Info.TABLE_NAME, columns, selection, null, null, null, orderBy);
	    try {
	      if (cursor.moveToFirst()) {
	        do {
	        	int id = cursor.getInt(0);
	        	String name = cursor.getString(1);
	        	// areaId comes from the argument, because every selected row matched it.
	        	VenItem venItem = new VenItem(id, name, areaId);
	        	list.add(venItem);
	        } while (cursor.moveToNext());
	      }
	    } finally {
	    	cursor.close();
	    }
	    
		return list;
	}

	public static ArrayList<VenItem> queryActiveVenItemsInAreas(String areaIds) {
		ArrayList<VenItem> list = new ArrayList<>();
		// areaIds is inserted into the SQL text unchanged and must be a comma-separated id list
		// such as "1,3".
		String selection = Info.C_AREA_ID + " in " + "(" + areaIds + ")"
				+ " AND " + Info.C_IS_ACTIVE + "=" + DbHelper.boolToInt(true);
		String[] columns = {
			Info.C_ID,
			Info.C_NAME,
			Info.C_AREA_ID,
		};
		String orderBy = Info.GET_ALL_ORDER_BY;
		
		Cursor cursor = db.query(Info.TABLE_NAME, columns, selection, null, null, null, orderBy);
	    try {
	      if (cursor.moveToFirst()) {
	        do {
	        	int id = cursor.getInt(0);
	        	String name = cursor.getString(1);
	        	int areaId = cursor.getInt(2);
	        	VenItem venItem = new VenItem(id, name, areaId);
	        	list.add(venItem);
	        } while (cursor.moveToNext());
	      }
	    } finally {
	    	cursor.close();
	    }
	    
		return list;
	}
	
    public static ArrayList<VenItem> queryActiveVenItems() {
		ArrayList<VenItem> list = new ArrayList<>();
		// Same mapping as queryActiveVenItemsInAreas, but without an area filter.
		String selection = Info.C_IS_ACTIVE + "=" + DbHelper.boolToInt(true);
		String[] columns = {
			Info.C_ID,
			Info.C_NAME,
			Info.C_AREA_ID,
		};
		String orderBy = Info.GET_ALL_ORDER_BY;
		
		Cursor cursor = db.query(Info.TABLE_NAME, columns, selection, null, null, null, orderBy);
	    try {
	      if (cursor.moveToFirst()) {
	        do {
	        	int id = cursor.getInt(0);
	        	String name = cursor.getString(1);
	        	int areaId = cursor.getInt(2);
	        	VenItem venItem = new VenItem(id, name, areaId);
	        	list.add(venItem);
	        } while (cursor.moveToNext());
	      }
	    } finally {
	    	cursor.close();
	    }
	    
		return list;   	
    }
	
	/**
	 * 根据areaId和新风Id更新新风的名称
	 * @return 名称修改是否成功
	 */
	public static boolean updataVenName(int areaId, int id, String newName) {
		// The row is matched whether active or not; returns false when no row has this area/unit
		// pair.
		String selection = Info.C_AREA_ID + "=" + areaId + " AND " + Info.C_ID + "=" + id;
		ContentValues val = new ContentValues();
		val.put(Info.C_NAME, newName);
		int n = db.update(Info.TABLE_NAME, val, selection, null);
		return n > 0;
	}
	
	public static String queryVenName(int areaId, int venId) {
		String name = null;
		String selection = Info.C_AREA_ID + "=" + areaId + " AND " + Info.C_ID + "=" + venId;
		String[] columns = {
			Info.C_NAME	
		};
		String orderBy = Info.GET_ALL_ORDER_BY;
		
		Cursor cursor = db.query(Info.TABLE_NAME, columns, selection, null, null, null, orderBy);
	    try {
	    	if (cursor.moveToFirst()) {
	    		// Stays null when the pair has no row; an inactive row still returns its name.
	    		name = cursor.getString(0);
	    	}
	    } finally {
	    	cursor.close();
	    }
	    return name;
	}
	
	/**
	 * 切换数据库
	 */
	public static void switchDb() {
		// Fetches the handle again so that all VenDb methods use the database DbHelper provides
		// now.
		db = DbHelper.getInstance(AppContext.getInstace()).getDatebase();
	}
	
	public static abstract class Info implements BaseColumns {
		
        static final String TABLE_NAME = "ven";
        
        static final String C_ID = "id";
        static final String C_NAME = "name";
        static final String C_AREA_ID = "area_id";
        /**
         * 是否失效，0是失效 1是有效
         */
        static final String C_IS_ACTIVE = "is_active";
        
        /**
         * _ID grows with every insert, so this ordering is insertion order.
         */
        private static final String GET_ALL_ORDER_BY = Info._ID + " ASC";

    	static final String CREATE_TABLE =
	    	    "create table " +
	    	    TABLE_NAME + " (" +
	    	    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	    	    + C_ID + " INTEGER, "
	    	    + C_NAME + " TEXT, "
	    	    + C_AREA_ID + " INTEGER, "
	    	    + C_IS_ACTIVE + " INTEGER "
	    	    + ")";
    }

}
