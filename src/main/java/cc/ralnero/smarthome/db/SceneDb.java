/*
 * Stores scenes in the "scene" SQLite table through one static database handle that every method
 * shares; switchDb must be called to repoint that handle, or later calls keep using the old
 * database. Each row holds a unique scene id, a name, and either an internal image index or an
 * external image file name, chosen by the image source flag. The update methods delete the old row
 * and then reuse insert. The read methods map cursor rows into SceneItem objects, and list queries
 * return rows in the order of the auto-increment _ID.
 */
package cc.ralnero.smarthome.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.bean.SceneItem;
import cc.ralnero.smarthome.tool.LogHelper;

import java.util.ArrayList;

public class SceneDb {
	private static final String TAG = SceneDb.class.getSimpleName();
	/**
	 * Resolved once when the class loads and shared by every method; only switchDb replaces it.
	 */
	private static SQLiteDatabase db = DbHelper.getInstance(AppContext.getInstace()).getDatebase();
	
	/**
	 * Stored in C_IMAGE_SOURCE; the read methods treat any value other than IMAGE_SOURCE_INTERNAL
	 * as external.
	 */
	private static final int IMAGE_SOURCE_INTERNAL = 1;
	private static final int IMAGE_SOURCE_EXTERNAL = 0;
	
	public static void insertOrIgnore(ContentValues values) {
		LogHelper.i(TAG, "insertOrIgnore on " + values);
		// C_ID is declared UNIQUE, so with CONFLICT_IGNORE a row repeating a stored scene id (or
		// _ID) is skipped and the existing row stays unchanged; the returned row id is discarded.
		db.insertWithOnConflict(Info.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}
	
	/**
	 * 将指定的场景加到数据库
	 * @return 插入是否成功
	 */
	public static boolean insert(ContentValues values) {
		boolean isInsert = false;
		try {
			// insertOrThrow raises SQLException on a constraint failure, such as a repeated scene
			// id, and that exception becomes a false result instead of reaching the caller.
			long id = db.insertOrThrow(Info.TABLE_NAME, null, values);
			if (id != -1) {
				isInsert = true;
			}
		} catch (SQLException e) {
			isInsert = false;
		}
		return isInsert;
	}
	
	public static boolean updateScene(int id, String name, int imageIndex) {
		// The old row must be removed first because C_ID is UNIQUE; _ID is AUTOINCREMENT, so the
		// re-inserted row gets a larger _ID and the edited scene moves to the end of
		// querySceneItemsByOrder's list.
		String where = Info.C_ID + "=" + id;
		// 先删除
		db.delete(Info.TABLE_NAME, where, null);
		// 再插入
		ContentValues values = new ContentValues();
		values.put(Info.C_ID, id);
		values.put(Info.C_NAME, name);
		// Marks the row as using a built-in image; C_EXTERNAL_IMAGE_NAME is not set and stays null
		// in the new row.
		values.put(Info.C_IMAGE_SOURCE, IMAGE_SOURCE_INTERNAL);
		values.put(Info.C_INTERNAL_IMAGE_INDEX, imageIndex);
		// 插入
		return insert(values);
	}
	
	/**
	 * Same delete-then-insert path as the index overload, but it records an external image by file
	 * name and leaves the internal index null.
	 */
	public static boolean updateScene(int id, String name, String imageName) {
		String where = Info.C_ID + "=" + id;
		// 先删除
		db.delete(Info.TABLE_NAME, where, null);
		// 再插入
		ContentValues values = new ContentValues();
		values.put(Info.C_ID, id);
		values.put(Info.C_NAME, name);
		values.put(Info.C_IMAGE_SOURCE, IMAGE_SOURCE_EXTERNAL);
		values.put(Info.C_EXTERNAL_IMAGE_NAME, imageName);
		// 插入
		return insert(values);
	}
	
	/**
	 * 加载数据库中所有场景项
	 * @return
	 */
	public static ArrayList<SceneItem> querySceneItemsByOrder() {
		ArrayList<SceneItem> list = new ArrayList<>();
		
		String[] columns = {
			Info.C_ID,
			Info.C_NAME,
			Info.C_IMAGE_SOURCE,
			Info.C_INTERNAL_IMAGE_INDEX,
			Info.C_EXTERNAL_IMAGE_NAME
		};		
		// Ordering by _ID, not by scene id, returns scenes in the order their rows were inserted.
		String orderBy = Info.GET_ALL_ORDER_BY;
		Cursor cursor = db.query(Info.TABLE_NAME, columns, null, null, null, null, orderBy);
	    try {
	    	if (cursor.moveToFirst()) {
		        do {
		        	// These indexes follow the order of the columns array above; reordering that
		        	// array requires changing these indexes.
		        	int id = cursor.getInt(0);
		        	String name = cursor.getString(1);
		        	SceneItem sceneItem = new SceneItem(id, name);
		        	int imageSource = cursor.getInt(2);
		        	// Only the image column that matches the source is read; the other column is
		        	// ignored even if it holds a value.
		        	if (imageSource == IMAGE_SOURCE_INTERNAL) {
			        	sceneItem.setIsInternalImage(true);
			        	int internalImageIndex = cursor.getInt(3);
			        	sceneItem.setInternalImageIndex(internalImageIndex);
		        	} else {
		        		sceneItem.setIsInternalImage(false);
		        		String external = cursor.getString(4);
		        		sceneItem.setExternalImageName(external);
		        	}

		        	list.add(sceneItem);
		        } while (cursor.moveToNext());
		      }
	    } finally {
	    	// Closed in finally so the cursor is released even when mapping a row throws.
	    	cursor.close();
	    }
	    
		return list;
	}
	
	/**
	 * 根据场景Id查找唯一的场景Item
	 * @param id
	 * @return null if not found
	 */
	public static SceneItem querySceneItemById(int id) {
		String[] columns = {
				Info.C_NAME,
				Info.C_IMAGE_SOURCE,
				Info.C_INTERNAL_IMAGE_INDEX,
				Info.C_EXTERNAL_IMAGE_NAME,
		};
		String where = Info.C_ID + "=" + id;
		String orderBy = Info.GET_ALL_ORDER_BY;
		Cursor cursor = db.query(Info.TABLE_NAME, columns, where, null, null, null, orderBy);
		SceneItem sceneItem = null;
	    try {
	    	// The scene id is UNIQUE, so at most one row matches; with no match sceneItem stays
	    	// null.
	    	if (cursor.moveToFirst()) {
        		// The indexes here are one lower than in querySceneItemsByOrder because the id
        		// column is not selected; the id comes from the argument instead.
        		String name = cursor.getString(0);
	        	sceneItem = new SceneItem(id, name);
	        	int imageSource = cursor.getInt(1);
	        	if (imageSource == IMAGE_SOURCE_INTERNAL) {
		        	sceneItem.setIsInternalImage(true);
		        	int internalImageIndex = cursor.getInt(2);
		        	sceneItem.setInternalImageIndex(internalImageIndex);
	        	} else {
	        		sceneItem.setIsInternalImage(false);
	        		String external = cursor.getString(3);
	        		sceneItem.setExternalImageName(external);
	        	}
	        	
	      }
	    } finally {
	    	cursor.close();
	    }
	    
		return sceneItem;
	}
	
	public static String querySceneNameById(int id) {
		String[] columns = {
				Info.C_NAME,
		};
		String where = Info.C_ID + "=" + id;
		String orderBy = Info.GET_ALL_ORDER_BY;
		Cursor cursor = db.query(Info.TABLE_NAME, columns, where, null, null, null, orderBy);
		String name = null;
	    try {
	    	if (cursor.moveToFirst()) {
	    		// Stays null when no scene has this id.
	    		name = cursor.getString(0);
	      }
	    } finally {
	    	cursor.close();
	    }
	    
		return name;
	}
    
    public static int getMinAvailableId() {
		String[] columns = {
			Info.C_ID
		};
		// 从小到大遍历
		String order = Info.GET_ALL_ORDER_BY_SCENE_ID_ASC;
		Cursor cursor = db.query(Info.TABLE_NAME, columns, null, null, null, null, order);
		// Scene ids are handed out starting from 1.
		int min = 1;
	    try {
	    	if (cursor.moveToFirst()) {
		        do {
		        	int id = cursor.getInt(0);
		        	// Finds the smallest positive id not yet stored. For ids 1, 2, 4 the value of
		        	// min goes 1→2→3, then 4 > 3 breaks the loop and 3 is returned; for 1, 2, 3 it
		        	// returns 4; ids below min, such as 0, are skipped.
		        	if (min == id) {
		        		min++;
		        	} else if (min < id){
		        		break;
		        	}
		        } while (cursor.moveToNext());
		      }
	    } finally {
	    	cursor.close();	    	
	    }

	    return min;
    }
	
	public static boolean removeScene(int id) {
		String[] whereArgs = {
			String.valueOf(id)
		};
		int n = db.delete(Info.TABLE_NAME, Info.C_ID + "=?", whereArgs);
		// True only when a row with this scene id existed and was removed.
		return n > 0;
	}

	public static int querySceneIdByName(String name) {
		String[] columns = {
				Info.C_ID,
		};
		// Names carry no UNIQUE constraint, so if several scenes share a name the
		// earliest-inserted one wins through the _ID order; -1 means no match.
		String where = Info.C_NAME + "=?";
		String[] whereArgs = {
			name
		};
		String orderBy = Info.GET_ALL_ORDER_BY;
		Cursor cursor = db.query(Info.TABLE_NAME, columns, where, whereArgs, null, null, orderBy);
		int id = -1;
	    try {
	    	if (cursor.moveToFirst()) {
	    		id = cursor.getInt(0);
	      }
	    } finally {
	    	cursor.close();
	    }
	    
		return id;
	}
	
	
	/**
	 * 切换数据库
	 */
	public static void switchDb() {
		// Fetches the handle again from DbHelper so that every SceneDb method uses the database it
		// provides now.
		db = DbHelper.getInstance(AppContext.getInstace()).getDatebase();
	}
	
	
	
	public static abstract class Info implements BaseColumns {
        static final String TABLE_NAME = "scene";

        /**
         * The app-level scene id, separate from the auto-increment _ID inherited from BaseColumns.
         */
        static final String C_ID = "id";
        static final String C_NAME = "name";
        /**
         * 图片的来源(内部图片/外部图片)
         */
        static final String C_IMAGE_SOURCE = "image_source";
        /**
         * 图片来源为内部图片时，内部图片的索引
         */
        static final String C_INTERNAL_IMAGE_INDEX = "internal_image_index";
        /**
         * 外部图片文件名
         */
        static final String C_EXTERNAL_IMAGE_NAME = "external_image_name";
        
        /**
         * _ID grows with every insert, so this ordering is insertion order.
         */
        private static final String GET_ALL_ORDER_BY = Info._ID + " ASC";
		private static final String GET_ALL_ORDER_BY_SCENE_ID_ASC = C_ID + " ASC";

    	static final String CREATE_TABLE =
	    	    "create table " +
	    	    TABLE_NAME + " (" +
	    	    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	    	    + C_ID + " INTEGER UNIQUE, "
	    	    + C_NAME + " TEXT, "
	    	    // 图片来源只两个值，0为外部图片，1为内部图片
	    	    + C_IMAGE_SOURCE + " INTEGER,"
	    	    + C_INTERNAL_IMAGE_INDEX + " INTEGER,"
	    	    + C_EXTERNAL_IMAGE_NAME + " TEXT"
	    	    + ")";
    }
	

}
