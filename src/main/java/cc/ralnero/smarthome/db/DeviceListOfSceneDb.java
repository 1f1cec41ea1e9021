/*
 * Records for each scene which devices it drives and the target state of each, in the
 * scene_device_list table. update replaces a scene's rows from a map of category to device items,
 * turning each category into an integer type code; queryDeviceList reverses this, rebuilding item
 * objects grouped by category, and removeDeviceList drops a scene's rows. Every method goes
 * through one static handle taken from DbHelper's current instance when the class loads, and
 * switchDb repoints it after DbHelper.init.
 */
package cc.ralnero.smarthome.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.bean.AirItem;
import cc.ralnero.smarthome.bean.CurtainItem;
import cc.ralnero.smarthome.bean.DeviceItem;
import cc.ralnero.smarthome.bean.DimmableLightItem;
import cc.ralnero.smarthome.bean.LightItem;
import cc.ralnero.smarthome.bean.MusicItem;
import cc.ralnero.smarthome.bean.SocketItem;
import cc.ralnero.smarthome.bean.VenItem;
import cc.ralnero.smarthome.bean.WindowsItem;
import cc.ralnero.smarthome.model.DevCategory;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlActionBit;
import cc.ralnero.smarthome.tool.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class use to conveniently control the database which is used to manage devices in scene
 */
public class DeviceListOfSceneDb {

	private static final String TAG = DeviceListOfSceneDb.class.getSimpleName();

	/**
	 * These codes are written to device_type and read back by queryDeviceList, so both sides and
	 * any stored rows depend on them staying the same.
	 */
	private final static int DEVICE_TYPE_LIGHT = 2;
	private final static int DEVICE_TYPE_DIMMABLE_LIGHT = 6;
	private final static int DEVICE_TYPE_SOCKET = 4;
	private final static int DEVICE_TYPE_CURTAIN = 3;
	private final static int DEVICE_TYPE_VEN = 10;
	private final static int DEVICE_TYPE_AIR = 11;
	private final static int DEVICE_TYPE_MUSIC = 12;
	private final static int DEVICE_TYPE_WINDOWS = 15;
	
	/**
	 * Stored for a category update does not map; queryDeviceList builds a SocketItem for such a
	 * row but adds it to no list, so it is missing from the result.
	 */
	private final static int DEVICE_TYPE_INVALID = -1;
	
	/**
	 * Only CliPtlActionBit.ON is stored as 1; every other action is stored as 0.
	 */
	private final static int ACTION_OFF = 0;
	private final static int ACTION_ON = 1;

	/**
	 * Read once at class load, so DbHelper.init must have run first; the handle stays fixed until
	 * switchDb.
	 */
	private static SQLiteDatabase db = DbHelper.getInstance(AppContext.getInstace()).getDatebase();

	public static void insertOrIgnore(ContentValues values) {
		LogHelper.i(TAG, "insertOrIgnore on " + values);
		// The table's only constraint is the autoincrement _id, which callers here do not supply,
		// so rows are not dropped as duplicates and inserting the same device twice gives two
		// rows.
		db.insertWithOnConflict(Info.TABLE_NAME, null, values,
				SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * Works as replace: all rows of the scene are deleted first, so an empty map leaves the scene
	 * with no devices.
	 */
	public static void update(int sceneId,
			HashMap<DevCategory, List<DeviceItem>> actionList) {
		
		// The scene id is concatenated into the clause, e.g. scene 5 gives "scene_id=5".
		String selection = Info.C_SCENE_ID + "=" + sceneId;
		db.delete(Info.TABLE_NAME, selection, null);
		
		Iterator<Map.Entry<DevCategory, List<DeviceItem>>> mapIter = actionList.entrySet().iterator();
		while(mapIter.hasNext()){
			
			Map.Entry<DevCategory, List<DeviceItem>> entry = mapIter.next();
			DevCategory cate = entry.getKey();
			int deviceType = DEVICE_TYPE_INVALID;
			if(cate == DevCategory.LIGHT){
				deviceType = DEVICE_TYPE_LIGHT;
			}
			else if(cate == DevCategory.CURTAIN){
				deviceType = DEVICE_TYPE_CURTAIN;
			}
			else if(cate == DevCategory.SOCKET){
				deviceType = DEVICE_TYPE_SOCKET;
			}
			else if(cate == DevCategory.DIMMABLE_LIGHT){
				deviceType = DEVICE_TYPE_DIMMABLE_LIGHT;
			}
			else if(cate == DevCategory.VEN){
				deviceType = DEVICE_TYPE_VEN;
			}
			else if(cate == DevCategory.AIR){
				deviceType = DEVICE_TYPE_AIR;
			}
			else if(cate == DevCategory.WINDOW){
				deviceType = DEVICE_TYPE_WINDOWS;
			}
			else if(cate == DevCategory.MUSIC){
				deviceType = DEVICE_TYPE_MUSIC;
			}
			
			// Each item becomes its own row, keeping the category's type code and the item's area
			// id.
			List<DeviceItem> roomList = entry.getValue();
			Iterator<DeviceItem> listIter = roomList.iterator();
			while(listIter.hasNext()){
				DeviceItem devItem = listIter.next();
				int areaId = devItem.getAreaId();
				int devId = devItem.getId();
				ContentValues val = new ContentValues();
				val.put(Info.C_SCENE_ID, sceneId);
				val.put(Info.C_DEVICE_ID, devId);
				val.put(Info.C_DEVICE_TYPE, deviceType);
				val.put(Info.C_AREA_ID, areaId);
				
				if(deviceType == DEVICE_TYPE_DIMMABLE_LIGHT){
					// Items under DIMMABLE_LIGHT must be DimmableLightItem instances or this cast
					// throws; their action column is not written.
					DimmableLightItem dimmableLightItem = (DimmableLightItem) devItem;
					val.put(Info.C_BRIGHTNESS, dimmableLightItem.getBrightness());
					val.put(Info.C_IS_FADINGIN, DbHelper.boolToInt(dimmableLightItem.isFadingIn()));
				}
				else{
					// Non-dimmable rows get only an action, so brightness and is_fadingin take the
					// column default 0.
					int actionId = ACTION_OFF;
					CliPtlActionBit action = devItem.getAction();
					if(action == CliPtlActionBit.ON){
						actionId = ACTION_ON;
					}
					val.put(Info.C_ACTION, actionId);
				}
				
				insertOrIgnore(val);
			}
		}
		
	}

	/**
	 * Rows come back in _id order, which is insert order, so each list keeps the order update
	 * wrote; with no rows the result is an empty map, and categories without rows have no key.
	 */
	public static HashMap<DevCategory, List<DeviceItem>> queryDeviceList(
			int sceneId) {
		
		String selection = Info.C_SCENE_ID + "=" + sceneId;
		String[] col = new String[] { Info.C_DEVICE_ID, Info.C_DEVICE_TYPE, Info.C_AREA_ID, Info.C_ACTION , Info.C_BRIGHTNESS, Info.C_IS_FADINGIN };
		// Column order here fixes the indexes 0 to 5 read below.
		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null,
				null, Info.GET_ALL_ORDER_BY);

		HashMap<DevCategory, List<DeviceItem>> map = new HashMap<DevCategory, List<DeviceItem>>();
		List<DeviceItem> lightItems = new ArrayList<>();
		List<DeviceItem> curtainItems = new ArrayList<>();
		List<DeviceItem> socketItems = new ArrayList<>();
		List<DeviceItem> dimmableLightItems = new ArrayList<>();
		List<DeviceItem> venItems = new ArrayList<>();
		List<DeviceItem> airItems = new ArrayList<>();
		List<DeviceItem> windowsItems = new ArrayList<>();
		List<DeviceItem> musicItems = new ArrayList<>();
		try {
			// moveToFirst is false when the scene has no rows, so the loop is skipped.
			if (cursor.moveToFirst()) {
				do {
					int deviceId = cursor.getInt(0);
					int deviceType = cursor.getInt(1);
					int areaId = cursor.getInt(2);
					int action = cursor.getInt(3);
					int brightness = cursor.getInt(4);
					int intFadingIn = cursor.getInt(5);
					
					DeviceItem item;
					
					if(deviceType == DEVICE_TYPE_LIGHT){
						item = new LightItem(deviceId, areaId);
					}
					else if(deviceType == DEVICE_TYPE_DIMMABLE_LIGHT){
						item = new DimmableLightItem(deviceId, areaId);
					}
					else if(deviceType == DEVICE_TYPE_CURTAIN){
						item = new CurtainItem(deviceId, areaId);
					}
					else if(deviceType == DEVICE_TYPE_AIR){
						item = new AirItem(deviceId, areaId);
					}
					else if(deviceType == DEVICE_TYPE_VEN){
						item = new VenItem(deviceId, areaId);
					}
					else if(deviceType == DEVICE_TYPE_WINDOWS){
						item = new WindowsItem(deviceId, areaId);
					}
					else if(deviceType == DEVICE_TYPE_MUSIC){
						item = new MusicItem(deviceId, areaId);
					}
					else {
						item = new SocketItem(deviceId, areaId);
					}
					
					// Dimmable rows restore brightness and fading and leave the action column
					// unused; all other rows restore only ON or OFF.
					if(deviceType == DEVICE_TYPE_DIMMABLE_LIGHT){
						((DimmableLightItem)item).setFadingIn(DbHelper.intToBool(intFadingIn));
						((DimmableLightItem)item).setBrightness(brightness);
					}
					else{
						// Any stored value other than 1 reads back as OFF.
						if(action == ACTION_ON){
							item.setAction(CliPtlActionBit.ON);
						}
						else{
							item.setAction(CliPtlActionBit.OFF);
						}
					}

					if (deviceType == DEVICE_TYPE_LIGHT) {
						lightItems.add(item);
					} else if (deviceType == DEVICE_TYPE_CURTAIN) {
						curtainItems.add(item);
					} else if (deviceType == DEVICE_TYPE_SOCKET) {
						socketItems.add(item);
					} else if (deviceType == DEVICE_TYPE_DIMMABLE_LIGHT) {
						dimmableLightItems.add(item);
					} else if (deviceType == DEVICE_TYPE_VEN) {
						venItems.add(item);
					} else if (deviceType == DEVICE_TYPE_AIR) {
						airItems.add(item);
					} else if (deviceType == DEVICE_TYPE_WINDOWS) {
						windowsItems.add(item);
					} else if (deviceType == DEVICE_TYPE_MUSIC) {
						musicItems.add(item);
					}

				} while (cursor.moveToNext());
			}
			// Only categories with at least one item become keys in the map.
			if (!lightItems.isEmpty()) {
				map.put(DevCategory.LIGHT, lightItems);
			}
			if (!curtainItems.isEmpty()) {
				map.put(DevCategory.CURTAIN, curtainItems);
			}
			if (!socketItems.isEmpty()) {
				map.put(DevCategory.SOCKET, socketItems);
			}
			if (!dimmableLightItems.isEmpty()) {
				map.put(DevCategory.DIMMABLE_LIGHT, dimmableLightItems);
			}
			if (!venItems.isEmpty()) {
				map.put(DevCategory.VEN, venItems);
			}
			if (!airItems.isEmpty()) {
				map.put(DevCategory.AIR, airItems);
			}
			if (!windowsItems.isEmpty()) {
				map.put(DevCategory.WINDOW, windowsItems);
			}
			if (!musicItems.isEmpty()) {
				map.put(DevCategory.MUSIC, musicItems);
			}

		} finally {
			// Runs even if building items throws, so the cursor is released on every path.
			cursor.close();
		}
		return map;
	}

	public static void removeDeviceList(int sceneId) {
		
		String selection = Info.C_SCENE_ID + "=" + sceneId;
		// Removes every row for the scene; a scene with no rows is left as it was.
		db.delete(Info.TABLE_NAME, selection, null);
		
	}

	/**
	 * Holds the table and column names; DbHelper uses CREATE_TABLE in onCreate and the column
	 * names in updateToVer3, so a rename here changes both the schema and the migration.
	 */
	public abstract static class Info implements BaseColumns {

		static final String TABLE_NAME = "scene_device_list";

		/* Column names of scene device list table. */
		static final String C_SCENE_ID = "scene_id";
		static final String C_DEVICE_ID = "device_id";
		static final String C_DEVICE_TYPE = "device_type";
		static final String C_AREA_ID = "area_id";
		static final String C_ACTION = "action";
		static final String C_BRIGHTNESS = "brightness";
		static final String C_IS_FADINGIN = "is_fadingin";
		/**
		 * brightness and is_fadingin default to 0 here just as in updateToVer3, so fresh and
		 * upgraded files behave alike for rows that omit them.
		 */
		static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
				+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ C_SCENE_ID + " INTEGER, "
				+ C_DEVICE_ID + " INTEGER, "
				+ C_DEVICE_TYPE + " INTEGER, " 
				+ C_AREA_ID + " INTEGER, " 
				+ C_ACTION + " INTEGER,"
				+ C_BRIGHTNESS + " INTEGER DEFAULT 0,"
				+ C_IS_FADINGIN + " INTEGER DEFAULT 0)";

		/* Default orders of the query method. */
		private static final String GET_ALL_ORDER_BY = _ID + " ASC";

	}

	public static void switchDb() {

		// Call after DbHelper.init, or this class keeps reading and writing the previous home's
		// closed file.
		db = DbHelper.getInstance(AppContext.getInstace())
				.getDatebase();

	}
}
