/*
 * Keeps the sockets reported for each area in the "socket" table, keyed by area id plus socket id,
 * with an is_active flag instead of deleting rows that disappear. updateSockets syncs the table to
 * a fresh device list, and the query methods read only active rows. Because rows are never
 * deleted, names and images set through the updata methods survive a socket going inactive and
 * coming back. All methods share one static database handle, which switchDb repoints, and results
 * come in _ID order, meaning the order rows were first inserted.
 */
package cc.ralnero.smarthome.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.bean.DeviceItem;
import cc.ralnero.smarthome.bean.SocketItem;
import cc.ralnero.smarthome.tool.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 操作电器信息的数据库
 */
public class SocketDb {
	private static final String TAG = SocketDb.class.getSimpleName();
	/**
	 * Obtained once at class load and kept until switchDb runs.
	 */
	private static SQLiteDatabase db = DbHelper.getInstance(AppContext.getInstace()).getDatebase();
	
	public static void insertOrIgnore(ContentValues values) {
		LogHelper.i(TAG, "insertOrIgnore on " + values);
		// Only _ID is unique in this table, so the ignore rule applies just to values carrying an
		// existing _ID; a repeated area/socket pair is written as another row.
		db.insertWithOnConflict(Info.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}
	
	/**
	 * 		  插入socketList,激活已存在的电器，或者插入新纪录
	 * 		  并将其他多余的电器取消激活
	 */
	public static void updateSockets(List<SocketItem> socketList) {
		// 首先让所有的电器都失效
		ContentValues v = new ContentValues();
		// Clearing every flag first means any socket missing from socketList stays inactive after
		// the loop; an empty list leaves all sockets inactive.
		v.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(false));
		db.update(Info.TABLE_NAME, v, null, null);
		
		Iterator<SocketItem> iter = socketList.iterator();
		while (iter.hasNext()) {
			DeviceItem socketItem = iter.next();
			int id = socketItem.getId();
			int areaId = socketItem.getAreaId();
			// 激活已存在的电器
			String where = Info.C_AREA_ID + "=" + areaId + " AND " + Info.C_ID + "=" + id;
			ContentValues val = new ContentValues();
			val.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(true));
			// An existing row keeps its stored name and image; only its flag changes. If
			// socketList repeats a socket, the second pass finds the row the first pass inserted
			// and only reactivates it.
			int n = db.update(Info.TABLE_NAME, val, where, null);
			// 更新成功
			if (n > 0) continue;
			
			// 插入新电器
			ContentValues values = new ContentValues();
			// A new socket gets a default name built from its id (id 5 becomes "电器-5"), and its
			// image is left null.
			values.put(Info.C_ID, id);
			values.put(Info.C_NAME, getDefaultName(id));
			values.put(Info.C_AREA_ID, areaId);
			values.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(true));
			// 插入
			db.insertOrThrow(Info.TABLE_NAME, null, values);
		}
	}
	
	private static String getDefaultName(int id) {
		return "电器-" + id;
	}
	
	public static LinkedHashSet<Integer> queryAreaIdWhichHasSocket() {
		// The LinkedHashSet drops repeated area ids and keeps first-seen _ID order: active rows
		// with areas 3, 1, 3 give {3, 1}.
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
	 * 加载数据库中指定区域中的电器信息
	 * @param areaId
	 * @return
	 */
	public static ArrayList<SocketItem> queryActiveSocketItemsInArea(int areaId) {
		ArrayList<SocketItem> list = new ArrayList<>();
		// Only active sockets match, so deactivated ones stay hidden even though their rows
		// remain.
		String selection = Info.C_AREA_ID + "=" + areaId
				+ " AND " + Info.C_IS_ACTIVE + "=" + DbHelper.boolToInt(true);
		String[] columns = {
			Info.C_ID,
			Info.C_NAME,
			Info.C_IMAGE,
		};
		String orderBy = Info.GET_ALL_ORDER_BY;
		
		Cursor cursor = db.query(Info.TABLE_NAME, columns, selection, null, null, null, orderBy);
	    try {
	      if (cursor.moveToFirst()) {
	        do {
	        	int id = cursor.getInt(0);
	        	String name = cursor.getString(1);
	        	String image = cursor.getString(2);
	        	// areaId comes from the argument rather than the cursor, because every row matched
	        	// it.
	        	SocketItem socketItem = new SocketItem(id, name, areaId);
	        	socketItem.setImage(image);
	        	list.add(socketItem);
	        } while (cursor.moveToNext());
	      }
	    } finally {
	    	cursor.close();
	    }
	    
		return list;
	}

	public static ArrayList<SocketItem> queryActiveSocketItemsInAreas(String areaIds) {
		ArrayList<SocketItem> list = new ArrayList<>();
		// areaIds is placed into the SQL text unchanged, so it must already be a comma-separated
		// id list such as "1,2,5".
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
	        	// Unlike queryActiveSocketItemsInArea, this method does not read or set the image.
	        	SocketItem socketItem = new SocketItem(id, name, areaId);
	        	list.add(socketItem);
	        } while (cursor.moveToNext());
	      }
	    } finally {
	    	cursor.close();
	    }
	    
		return list;
	}
	
    public static ArrayList<SocketItem> queryActiveSocketItems() {
		ArrayList<SocketItem> list = new ArrayList<>();
		// Same mapping as queryActiveSocketItemsInAreas, but across all areas.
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
	        	SocketItem socketItem = new SocketItem(id, name, areaId);
	        	list.add(socketItem);
	        } while (cursor.moveToNext());
	      }
	    } finally {
	    	cursor.close();
	    }
	    
		return list;   	
    }
	
	/**
	 * 根据areaId和电器Id更新电器的名称
	 * @return 电器名称修改是否成功
	 */
	public static boolean updataSocketName(int areaId, int id, String newName) {
		// Matches the row whether it is active or not, so an inactive socket can be renamed;
		// returns false when no row has this area/socket pair.
		String selection = Info.C_AREA_ID + "=" + areaId + " AND " + Info.C_ID + "=" + id;
		ContentValues val = new ContentValues();
		val.put(Info.C_NAME, newName);
		int n = db.update(Info.TABLE_NAME, val, selection, null);
		return n > 0;
	}
	
	/**
	 * 根据areaId和电器Id更新电器的图片
	 * @return 电器图片修改是否成功
	 */
	public static boolean updataSocketImage(int areaId, int id, String image) {
		// Uses the same match as updataSocketName and stores the image string as given.
		String selection = Info.C_AREA_ID + "=" + areaId + " AND " + Info.C_ID + "=" + id;
		ContentValues val = new ContentValues();
		val.put(Info.C_IMAGE, image);
		int n = db.update(Info.TABLE_NAME, val, selection, null);
		return n > 0;
	}
	
	public static String querySocketName(int areaId, int socketId) {
		String name = null;
		String selection = Info.C_AREA_ID + "=" + areaId + " AND " + Info.C_ID + "=" + socketId;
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
		// Fetches the handle again so that all SocketDb methods use the database DbHelper provides
		// now.
		db = DbHelper.getInstance(AppContext.getInstace()).getDatebase();
	}
	
	public static abstract class Info implements BaseColumns {
		
        static final String TABLE_NAME = "socket";
        
        static final String C_ID = "id";
        static final String C_NAME = "name";
        static final String C_IMAGE = "image";
        static final String C_AREA_ID = "area_id";
        /**
         * 是否失效，0是失效 1是有效
         */
        static final String C_IS_ACTIVE = "is_active";
        
        private static final String GET_ALL_ORDER_BY = Info._ID + " ASC";

    	/**
    	 * _ID is the only unique column; the area/socket pair is not constrained.
    	 */
    	static final String CREATE_TABLE =
	    	    "create table " +
	    	    TABLE_NAME + " (" +
	    	    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	    	    + C_ID + " INTEGER, "
	    	    + C_NAME + " TEXT, "
	    	    + C_IMAGE + " TEXT, "
	    	    + C_AREA_ID + " INTEGER, "
	    	    + C_IS_ACTIVE + " INTEGER "
	    	    + ")";
    }

}
