/*
 * Static helpers that store and read rows of the SQLite "area" table. Each row holds a name, a
 * floor, an image choice and per-category flags (light, curtain, socket, ven, air, music, windows,
 * CPM). Every method shares one static SQLiteDatabase handle, taken from DbHelper when the class
 * loads; switchDb replaces it for all later calls. Rows are inserted by addArea, insertAreaData or
 * insertOrIgnore, and updateArea then rebuilds the flags and the active state from sets of area
 * ids. The query methods filter on those flags and turn each row into an AreaItem, choosing the
 * constructor by image_source, with results ordered by _ID.
 */
package cc.ralnero.smarthome.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.bean.AreaItem;
import cc.ralnero.smarthome.bean.CPMDevItem;
import cc.ralnero.smarthome.tool.LogHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class AreaDb {
	private static final String TAG = AreaDb.class.getSimpleName();
	/**
	 * Shared by every method in the class; it is read once at class initialization and changes
	 * only when switchDb assigns it again.
	 */
	private static SQLiteDatabase db = DbHelper
			.getInstance(AppContext.getInstace()).getDatebase();

	/**
	 * Rows come from the caller as given; because the id column is declared unique,
	 * CONFLICT_IGNORE skips a row whose id already exists instead of raising an error.
	 */
	public static void insertOrIgnore(ContentValues values) {
		LogHelper.i(TAG, "insertOrIgnore on " + values);
		db.insertWithOnConflict(Info.TABLE_NAME, null, values,
				SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * Only id, name, image source, image index and is_active are written, so all eight has_*
	 * columns take their table default of 0 until updateArea sets them.
	 */
	public static boolean addArea(int id, String name,
			int internalImageIndex, boolean isActive) {
		ContentValues values = new ContentValues();
		values.put(Info.C_ID, id);
		values.put(Info.C_NAME, name);
		values.put(Info.C_IMAGE_SOURCE, Info.IMAGE_SOURCE_INTERNAL);
		values.put(Info.C_INTERNAL_IMAGE_INDEX, internalImageIndex);
		values.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(isActive));
		return insertValues(values);
	}

	private static boolean insertValues(ContentValues values) {
		// insertOrThrow raises an exception on a constraint failure such as a duplicate id, so a
		// false result is not the duplicate case; a successful insert returns the new
		// autoincrement _ID, which is positive.
		final long rowId = db.insertOrThrow(Info.TABLE_NAME, null, values);
		return rowId > 0;
	}

	public static ArrayList<AreaItem> queryActiveAreaItems() {
		ArrayList<AreaItem> list = new ArrayList<AreaItem>();
		// Matches rows whose is_active value is stored as 1, which updateArea sets for every id it
		// is given.
		String selection = Info.C_IS_ACTIVE + "=1";
		// The cursor reads below rely on this order: id 0, name 1, source 2, internal index 3,
		// external name 4, floor 5; inserting a column in the middle shifts every index after it.
		String[] col = { Info.C_ID, Info.C_NAME, Info.C_IMAGE_SOURCE,
				Info.C_INTERNAL_IMAGE_INDEX, Info.C_EXTERNAL_IMAGE_NAME,Info.C_FLOOR};
		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null,
				null, Info.GET_ALL_ORDER_BY);

		try {
			// moveToFirst is false for an empty result, so an empty list is returned rather than
			// null.
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					int imageSource = cursor.getInt(2);
					String floor = cursor.getString(5);
					
					// image_source picks the AreaItem constructor; any value other than
					// IMAGE_SOURCE_INTERNAL takes the external branch. For example, source 1 with
					// index 3 builds AreaItem(id, name, floor, 3), and the external name column is
					// not read.
					if (imageSource == Info.IMAGE_SOURCE_INTERNAL) {
						int internalImageIndex = cursor.getInt(3);
						list.add(new AreaItem(id, name,floor,
								internalImageIndex));
					} else {
						String externalImageName = cursor.getString(4);
						list.add(new AreaItem(id, name,floor,
								externalImageName));
					}
				} while (cursor.moveToNext());
			}
		} finally {
			// Closing in finally releases the cursor even when a read or an AreaItem constructor
			// throws partway through the loop.
			cursor.close();
		}
		return list;
	}

	public static AreaItem queryAreaItem(int id) {
		// The int id is concatenated into the clause, so id 7 gives "id=7"; because id is unique,
		// at most one row matches.
		String selection = Info.C_ID + "=" + id;
		// Without the id column the indices differ from the list queries: name 0, source 1, index
		// 2, external name 3, floor 4.
		String[] col = { Info.C_NAME, Info.C_IMAGE_SOURCE,
				Info.C_INTERNAL_IMAGE_INDEX, Info.C_EXTERNAL_IMAGE_NAME,Info.C_FLOOR};
		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null,
				null, Info.GET_ALL_ORDER_BY);

		try {
			if (cursor.moveToFirst()) {
				String name = cursor.getString(0);
				int imageSource = cursor.getInt(1);
				String floor = cursor.getString(4);
				if (imageSource == Info.IMAGE_SOURCE_INTERNAL) {
					int internalImageIndex = cursor.getInt(2);
					return new AreaItem(id, name,floor,internalImageIndex);
				} else {
					String externalImageName = cursor.getString(3);
					return new AreaItem(id, name,floor,externalImageName);
				}
			}
		} finally {
			cursor.close();
		}
		// Reached only when no row has this id, so callers get null for an unknown area.
		return null;
	}

	/**
	 * Returns the stored name of the single matching row, or null when the id is absent.
	 */
	public static String queryAreaName(int id) {
		String selection = Info.C_ID + "=" + id;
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
	 * Unlike the other category queries, this one marks each returned item with setHasLight(true),
	 * which the has_light=1 selection guarantees.
	 */
	public static ArrayList<AreaItem> queryAreaItemsWhichHasLight() {
		ArrayList<AreaItem> list = new ArrayList<AreaItem>();
		String selection = Info.C_HAS_LIGHT + "=1";
		String[] col = { Info.C_ID, Info.C_NAME, Info.C_IMAGE_SOURCE,
				Info.C_INTERNAL_IMAGE_INDEX, Info.C_EXTERNAL_IMAGE_NAME,Info.C_FLOOR };
		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null,
				null, Info.GET_ALL_ORDER_BY);

		try {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					int imageSource = cursor.getInt(2);
					String floor = cursor.getString(5);
					
					AreaItem item;
					if (imageSource == Info.IMAGE_SOURCE_INTERNAL) {
						int internalImageIndex = cursor.getInt(3);
						item = new AreaItem(id, name,floor,internalImageIndex);
					} else {
						String externalImageName = cursor.getString(4);
						item = new AreaItem(id, name,floor,externalImageName);
					}
					item.setHasLight(true);
					list.add(item);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Same row-to-AreaItem mapping as queryActiveAreaItems, filtered on has_ven=1; no flag is set
	 * on the returned items.
	 */
	public static ArrayList<AreaItem> queryAreaItemsWhichHasVen() {
		ArrayList<AreaItem> list = new ArrayList<AreaItem>();
		String selection = Info.C_HAS_VEN + "=1";
		String[] col = { Info.C_ID, Info.C_NAME, Info.C_IMAGE_SOURCE,
				Info.C_INTERNAL_IMAGE_INDEX, Info.C_EXTERNAL_IMAGE_NAME,Info.C_FLOOR };
		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null,
				null, Info.GET_ALL_ORDER_BY);

		try {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					int imageSource = cursor.getInt(2);
					String floor = cursor.getString(5);
					if (imageSource == Info.IMAGE_SOURCE_INTERNAL) {
						int internalImageIndex = cursor.getInt(3);
						list.add(new AreaItem(id, name,floor,
								internalImageIndex));
					} else {
						String externalImageName = cursor.getString(4);
						list.add(new AreaItem(id, name,floor,
								externalImageName));
					}
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Filtered on has_air=1, with the same column layout and the internal/external image split as
	 * the other category queries.
	 */
	public static ArrayList<AreaItem> queryAreaItemsWhichHasAir() {
		ArrayList<AreaItem> list = new ArrayList<AreaItem>();
		String selection = Info.C_HAS_AIR + "=1";
		String[] col = { Info.C_ID, Info.C_NAME, Info.C_IMAGE_SOURCE,
				Info.C_INTERNAL_IMAGE_INDEX, Info.C_EXTERNAL_IMAGE_NAME,Info.C_FLOOR };
		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null,
				null, Info.GET_ALL_ORDER_BY);

		try {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					int imageSource = cursor.getInt(2);
					String floor = cursor.getString(5);
					if (imageSource == Info.IMAGE_SOURCE_INTERNAL) {
						int internalImageIndex = cursor.getInt(3);
						list.add(new AreaItem(id, name,floor,
								internalImageIndex));
					} else {
						String externalImageName = cursor.getString(4);
						list.add(new AreaItem(id, name,floor,
								externalImageName));
					}
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 获取带有影音设备的Area
	 * 
	 * @return
	 */
	public static ArrayList<AreaItem> queryAreaItemsWhichHasCPM() {
		// Filtered on has_CPM=1; the items carry only id, name, floor and image data.
		ArrayList<AreaItem> list = new ArrayList<AreaItem>();
		// 确定查询条件
		String selection = Info.C_HAS_CPM + "=1";
		String[] col = { Info.C_ID, Info.C_NAME, Info.C_IMAGE_SOURCE,
				Info.C_INTERNAL_IMAGE_INDEX, Info.C_EXTERNAL_IMAGE_NAME,Info.C_FLOOR };
		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null,
				null, Info.GET_ALL_ORDER_BY);

		try {
			// 检测是否获取到结果
			if (cursor.moveToFirst()) {
				// 遍历结果集
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					int imageSource = cursor.getInt(2);
					String floor = cursor.getString(5);
					if (imageSource == Info.IMAGE_SOURCE_INTERNAL) {
						int internalImageIndex = cursor.getInt(3);
						list.add(new AreaItem(id, name,floor,
								internalImageIndex));
					} else {
						String externalImageName = cursor.getString(4);
						list.add(new AreaItem(id, name,floor,
								externalImageName));
					}
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Unlike the flag-based queries, this one selects areas through the devices: it asks CPMDevDb
	 * for the active CPM devices of the given type and collects their area_id values as strings.
	 */
	public static ArrayList<AreaItem> queryAreaItemsWhichHasCPMDev(String type_name) {
		// collect the area ids of all active CPM devices of this type
		ArrayList<CPMDevItem> cpmDevItems = CPMDevDb.queryActiveCPMItems4TypeName(type_name);
		List<String> area_ids = new ArrayList<String>();
		for (CPMDevItem item : cpmDevItems) {
			area_ids.add(item.area_id+"");
		}

		// Builds "id in (...)" from the distinct ids. For example, devices in areas 3, 3 and 5
		// give the set {3, 5} and the clause "id in (3,5)", with the ids in HashSet iteration
		// order. With no devices the clause becomes "id in ()".
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(Info.C_ID + " in (");
		HashSet<String> hs = new HashSet<String>(area_ids);
		int i = 0;
		for (String s : hs) {
			// The counter detects the last element of the set so that no trailing comma follows
			// it.
			if (i == hs.size() - 1) {
				stringBuffer.append(s);
			} else {
				stringBuffer.append(s + ",");
			}
			i++;
		}
		stringBuffer.append(")");
		ArrayList<AreaItem> list = new ArrayList<AreaItem>();
		// 确定查询条件
		String selection = stringBuffer.toString();
		String[] col = { Info.C_ID, Info.C_NAME, Info.C_IMAGE_SOURCE,
				Info.C_INTERNAL_IMAGE_INDEX, Info.C_EXTERNAL_IMAGE_NAME ,Info.C_FLOOR};
		// Whatever order the ids have in the clause, the rows still come back sorted by _ID.
		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null,
				null, Info.GET_ALL_ORDER_BY);

		try {
			// 检测是否获取到结果
			if (cursor.moveToFirst()) {
				// 遍历结果集
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					int imageSource = cursor.getInt(2);
					String floor = cursor.getString(5);
					if (imageSource == Info.IMAGE_SOURCE_INTERNAL) {
						int internalImageIndex = cursor.getInt(3);
						list.add(new AreaItem(id, name,floor,
								internalImageIndex));
					} else {
						String externalImageName = cursor.getString(4);
						list.add(new AreaItem(id, name,floor,
								externalImageName));
					}
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public static ArrayList<AreaItem> queryAreaItemsWhichHasMusic() {
		// Filtered on has_music=1, with the same column layout and the internal/external image
		// handling as queryActiveAreaItems.
		ArrayList<AreaItem> list = new ArrayList<AreaItem>();
		// 确定查询条件
		String selection = Info.C_HAS_MUSIC + "=1";
		String[] col = { Info.C_ID, Info.C_NAME, Info.C_IMAGE_SOURCE,
				Info.C_INTERNAL_IMAGE_INDEX, Info.C_EXTERNAL_IMAGE_NAME,Info.C_FLOOR };
		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null,
				null, Info.GET_ALL_ORDER_BY);

		try {
			// 检测是否获取到结果
			if (cursor.moveToFirst()) {
				// 遍历结果集
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					int imageSource = cursor.getInt(2);
					String floor = cursor.getString(5);
					if (imageSource == Info.IMAGE_SOURCE_INTERNAL) {
						int internalImageIndex = cursor.getInt(3);
						list.add(new AreaItem(id, name,floor,
								internalImageIndex));
					} else {
						String externalImageName = cursor.getString(4);
						list.add(new AreaItem(id, name,floor,
								externalImageName));
					}
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 获取有窗户的Area
	 * 
	 * @return
	 */
	public static ArrayList<AreaItem> queryAreaItemsWhichHasWindows() {
		// Returns the areas whose has_windows flag is 1; the flag is set only through updateArea,
		// so before it has run no area matches.
		ArrayList<AreaItem> list = new ArrayList<AreaItem>();
		// 确定查询条件
		String selection = Info.C_HAS_WINDOWS + "=1";
		String[] col = { Info.C_ID, Info.C_NAME, Info.C_IMAGE_SOURCE,
				Info.C_INTERNAL_IMAGE_INDEX, Info.C_EXTERNAL_IMAGE_NAME,Info.C_FLOOR };
		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null,
				null, Info.GET_ALL_ORDER_BY);

		try {
			// 检测是否获取到结果
			if (cursor.moveToFirst()) {
				// 遍历结果集
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					int imageSource = cursor.getInt(2);
					String floor = cursor.getString(5);
					if (imageSource == Info.IMAGE_SOURCE_INTERNAL) {
						int internalImageIndex = cursor.getInt(3);
						list.add(new AreaItem(id, name,floor,
								internalImageIndex));
					} else {
						String externalImageName = cursor.getString(4);
						list.add(new AreaItem(id, name,floor,
								externalImageName));
					}
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 获取带有窗帘的Area列表
	 * 
	 * @return
	 */
	public static ArrayList<AreaItem> queryAreaItemsWhichHasCurtain() {
		// Returns the areas whose has_curtain flag is 1, mapped to AreaItem in the same way as the
		// other category queries.
		ArrayList<AreaItem> list = new ArrayList<AreaItem>();
		// 确定查询条件
		String selection = Info.C_HAS_CURTAIN + "=1";
		String[] col = { Info.C_ID, Info.C_NAME, Info.C_IMAGE_SOURCE,
				Info.C_INTERNAL_IMAGE_INDEX, Info.C_EXTERNAL_IMAGE_NAME,Info.C_FLOOR };
		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null,
				null, Info.GET_ALL_ORDER_BY);

		try {
			// 检测是否获取到结果
			if (cursor.moveToFirst()) {
				// 遍历结果集
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					int imageSource = cursor.getInt(2);
					String floor = cursor.getString(5);
					if (imageSource == Info.IMAGE_SOURCE_INTERNAL) {
						int internalImageIndex = cursor.getInt(3);
						list.add(new AreaItem(id, name,floor,
								internalImageIndex));
					} else {
						String externalImageName = cursor.getString(4);
						list.add(new AreaItem(id, name,floor,
								externalImageName));
					}
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 获取带有插座的Area列表
	 * 
	 * @return
	 */
	public static ArrayList<AreaItem> queryAreaItemsWhichHasSocket() {
		// Returns the areas whose has_socket flag is 1; an empty result gives an empty list.
		ArrayList<AreaItem> list = new ArrayList<AreaItem>();
		// 确定查询条件
		String selection = Info.C_HAS_SOCKET + "=1";
		String[] col = { Info.C_ID, Info.C_NAME, Info.C_IMAGE_SOURCE,
				Info.C_INTERNAL_IMAGE_INDEX, Info.C_EXTERNAL_IMAGE_NAME,Info.C_FLOOR};
		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, null, null,
				null, Info.GET_ALL_ORDER_BY);

		try {
			// 检测是否获取到结果
			if (cursor.moveToFirst()) {
				// 遍历结果集
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					int imageSource = cursor.getInt(2);
					String floor = cursor.getString(5);
					if (imageSource == Info.IMAGE_SOURCE_INTERNAL) {
						int internalImageIndex = cursor.getInt(3);
						list.add(new AreaItem(id, name,floor,
								internalImageIndex));
					} else {
						String externalImageName = cursor.getString(4);
						list.add(new AreaItem(id, name,floor,
								externalImageName));
					}
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public static ArrayList<AreaItem> queryAreaItems() {
		// Returns every row with no filter, including inactive ones, and copies each row's stored
		// has_light value into the item.
		ArrayList<AreaItem> list = new ArrayList<AreaItem>();
		// 需要获取的列
		String[] col = { Info.C_ID, Info.C_NAME, Info.C_IMAGE_SOURCE,
				Info.C_INTERNAL_IMAGE_INDEX, Info.C_EXTERNAL_IMAGE_NAME,
				Info.C_HAS_LIGHT,Info.C_FLOOR };
		// has_light sits at index 5 here, which pushes floor to index 6, unlike the category
		// queries, where floor is at 5.
		Cursor cursor = db.query(Info.TABLE_NAME, col, null, null, null, null,
				Info.GET_ALL_ORDER_BY);

		try {
			// 检测是否获取到结果
			if (cursor.moveToFirst()) {
				// 遍历结果集
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					int imageSource = cursor.getInt(2);
					String floor = cursor.getString(6);
					AreaItem item;
					if (imageSource == Info.IMAGE_SOURCE_INTERNAL) {
						int internalImageIndex = cursor.getInt(3);
						item = new AreaItem(id, name,floor,internalImageIndex);
					} else {
						String externalImageName = cursor.getString(4);
						item = new AreaItem(id, name,floor,
								externalImageName);
					}
					// The stored integer is converted by DbHelper.intToBool rather than being
					// assumed true, because this query does not filter on the flag.
					boolean hasLight = DbHelper.intToBool(cursor.getInt(5));
					item.setHasLight(hasLight);
					list.add(item);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 通过Area的名字查找ID
	 * 
	 * @param name
	 * @return
	 */
	public static int queryAreaIdByName(String name) {
		// Names are not declared unique, so when several rows share a name the id of the first by
		// _ID order is returned; -1 means no match.
		String[] col = { Info.C_ID };
		// 设置检索条件
		String selection = Info.C_NAME + "=?";
		// The name is passed as a bound argument; String.valueOf turns a null name into the text
		// "null", which is then searched for literally.
		String[] selectionArgs = { String.valueOf(name) };
		Cursor cursor = db.query(Info.TABLE_NAME, col, selection, selectionArgs, null,
				null, Info.GET_ALL_ORDER_BY);

		try {
			// 检测是否获取到结果
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}
		return -1;
	}

	/**
	 * 更新Area的各种信息
	 * 
	 * @param lightSet
	 * @param curtainSet
	 * @param socketSet
	 * @param venSet
	 * @param airSet
	 * @param musicSet
	 * @param windowsSet
	 * @param cpmSet
	 */
	public static void updateArea(Set<Integer> lightSet, Set<Integer> curtainSet,
			Set<Integer> socketSet, Set<Integer> venSet, Set<Integer> airSet,
			Set<Integer> musicSet, Set<Integer> windowsSet, Set<Integer> cpmSet) {
		// 首先将所有区域的状态设为全否
		setHasNone(db);
		// The order matters: setHasNone first clears is_active and every flag on all rows, and
		// then each setHas sets its own flag for the listed ids. For example, lightSet {2} and
		// curtainSet {2,4} leave area 2 with light and curtain set, area 4 with curtain only, both
		// active, and all other areas inactive with no flags.
		setHas(db, lightSet, Info.C_HAS_LIGHT);
		setHas(db, curtainSet, Info.C_HAS_CURTAIN);
		setHas(db, socketSet, Info.C_HAS_SOCKET);
		setHas(db, venSet, Info.C_HAS_VEN);
		setHas(db, airSet, Info.C_HAS_AIR);
		setHas(db, musicSet, Info.C_HAS_MUSIC);
		setHas(db, windowsSet, Info.C_HAS_WINDOWS);
		setHas(db, cpmSet, Info.C_HAS_CPM);
	}

	/**
	 * Area表全置为否
	 * 
	 * @param db
	 */
	private static void setHasNone(SQLiteDatabase db) {
		// A null where clause makes the update apply to every row in the table.
		ContentValues val = new ContentValues();
		val.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(false));
		val.put(Info.C_HAS_LIGHT, DbHelper.boolToInt(false));
		val.put(Info.C_HAS_CURTAIN, DbHelper.boolToInt(false));
		val.put(Info.C_HAS_VEN, DbHelper.boolToInt(false));
		val.put(Info.C_HAS_AIR, DbHelper.boolToInt(false));
		val.put(Info.C_HAS_MUSIC, DbHelper.boolToInt(false));
		val.put(Info.C_HAS_WINDOWS, DbHelper.boolToInt(false));
		val.put(Info.C_HAS_SOCKET, DbHelper.boolToInt(false));
		val.put(Info.C_HAS_CPM, DbHelper.boolToInt(false));
		db.update(Info.TABLE_NAME, val, null, null);
	}

	private static void setHas(SQLiteDatabase db, Set<Integer> set,
			String hasWhatCol) {
		// Each id gets its own update that sets the named flag and also is_active, so appearing in
		// any one set makes an area active. An id with no row updates nothing, and a null set
		// throws when iterator is called.
		Iterator<Integer> iter = set.iterator();
		while (iter.hasNext()) {
			Integer areaId = iter.next();
			String selection = Info.C_ID + "=" + areaId;
			ContentValues val = new ContentValues();
			val.put(Info.C_IS_ACTIVE, DbHelper.boolToInt(true));
			val.put(hasWhatCol, DbHelper.boolToInt(true));
			db.update(Info.TABLE_NAME, val, selection, null);
		}
	}

	/**
	 * 编辑区域
	 * 
	 * @param areaId
	 * @param name
	 * @param internalImageIndex
	 * @return
	 */
	public static boolean updataArea(int areaId, String name, String floor,
			int internalImageIndex) {
		// Forces the internal image source and stores the index; the external image name column is
		// left as it was. Returns true when a row with this id existed.
		String selection = Info.C_ID + "=" + areaId;
		ContentValues val = new ContentValues();
		val.put(Info.C_NAME, name);
		val.put(Info.C_IMAGE_SOURCE, Info.IMAGE_SOURCE_INTERNAL);
		val.put(Info.C_INTERNAL_IMAGE_INDEX, internalImageIndex);
		val.put(Info.C_FLOOR, floor);
		final int updateRow = db.update(Info.TABLE_NAME, val, selection, null);
		return updateRow > 0;
	}

	public static boolean deleteAllArea() {
		// "1=1" matches every row, so delete reports how many rows were removed; the method
		// returns false when the table was already empty.
		String selection = "1=1";
		int deletedRow = db.delete(Info.TABLE_NAME, selection, null);
		return deletedRow > 0;
	}

	public static void insertAreaData(List<AreaItem> areaItems) {
		// One ContentValues object is reused, and each pass overwrites the same five keys before
		// the insert. The flags and is_active are not written, so they take the table defaults of
		// 0.
		ContentValues values = new ContentValues();
		for(int i=0;i<areaItems.size();i++){
			AreaItem area = areaItems.get(i);
			values.put(Info.C_FLOOR, area.getFloor());
			values.put(Info.C_ID,  area.getId());
			values.put(Info.C_NAME, area.getName());
			values.put(Info.C_IMAGE_SOURCE, Info.IMAGE_SOURCE_INTERNAL);
			
			values.put(Info.C_INTERNAL_IMAGE_INDEX,
					area.getInternalImageindex());
			// A duplicate id throws here and stops the loop, leaving the rows inserted before it
			// in place.
			db.insertOrThrow(Info.TABLE_NAME, null, values);
		}
	}

	/**
	 * Keeps the stored internal image index but sets the source back to internal, so an area
	 * edited earlier with an external image shows its old index again.
	 */
	public static boolean updataArea(int areaId, String name, String floor) {
		String selection = Info.C_ID + "=" + areaId;
		ContentValues val = new ContentValues();
		val.put(Info.C_NAME, name);
		val.put(Info.C_IMAGE_SOURCE, Info.IMAGE_SOURCE_INTERNAL);
		val.put(Info.C_FLOOR, floor);
		final int updateRow = db.update(Info.TABLE_NAME, val, selection, null);
		return updateRow > 0;
	}

	/**
	 * Switches the source to external and stores the file name; the internal index column is kept,
	 * so the internal-image overloads can restore it later.
	 */
	public static boolean updataArea(int areaId, String name, String floor,
			String externalImageName) {
		String selection = Info.C_ID + "=" + areaId;
		ContentValues val = new ContentValues();
		val.put(Info.C_NAME, name);
		val.put(Info.C_IMAGE_SOURCE, Info.IMAGE_SOURCE_EXTERNAL);
		val.put(Info.C_EXTERNAL_IMAGE_NAME, externalImageName);
		val.put(Info.C_FLOOR, floor);
		final int updateRow = db.update(Info.TABLE_NAME, val, selection, null);
		return updateRow > 0;
	}

	public static LinkedHashMap<Integer, String> queryAreaNames() {
		
		// A LinkedHashMap keeps the _ID ascending order of the query, so iteration follows
		// insertion order instead of the id key order.
		LinkedHashMap<Integer, String> list = new LinkedHashMap<Integer, String>();
		// 需要获取的列
		String[] col = { Info.C_ID, Info.C_NAME };
		Cursor cursor = db.query(Info.TABLE_NAME, col, null, null, null, null,
				Info.GET_ALL_ORDER_BY);

		try {
			// 检测是否获取到结果
			if (cursor.moveToFirst()) {
				// 遍历结果集
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					list.put(id, name);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Re-fetches the handle from DbHelper; only calls made after this use the newly returned
	 * database.
	 */
	public static void switchDb() {
		db = DbHelper.getInstance(AppContext.getInstace()).getDatebase();
	}

	/**
	 * Holds the table name, the column names and the DDL that the methods above use; the cursor
	 * indices depend on these column arrays, not on the table's declared order.
	 */
	public static abstract class Info implements BaseColumns {
		final static String TABLE_NAME = "area";
		final static String C_ID = "id";
		final static String C_NAME = "name";
		final static String C_FLOOR = "floor";
		final static String C_IS_ACTIVE = "is_active";
		final static String C_HAS_LIGHT = "has_light";
		final static String C_HAS_CURTAIN = "has_curtain";
		final static String C_HAS_VEN = "has_ven";
		final static String C_HAS_AIR = "has_air";
		final static String C_HAS_MUSIC = "has_music";
		final static String C_HAS_CPM = "has_CPM";
		final static String C_HAS_WINDOWS = "has_windows";
		final static String C_HAS_SOCKET = "has_socket";
		final static String C_IMAGE_SOURCE = "image_source";
		final static String C_INTERNAL_IMAGE_INDEX = "internal_image_index";
		final static String C_EXTERNAL_IMAGE_NAME = "external_image_name";

		/**
		 * Each row has two keys: the autoincrement _ID used only for ordering, and the unique
		 * integer id that every method here uses to address an area. All flag columns default to
		 * 0, while image_source has no default.
		 */
		final static String CREATE_TABLE = "create table " + Info.TABLE_NAME
				+ " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ C_ID + " integer unique, " + C_NAME + " text, " + C_FLOOR + " text," + C_IS_ACTIVE
				+ " integer default 0," + C_HAS_LIGHT + " integer default 0, "
				+ C_HAS_CURTAIN + " integer default 0, " + C_HAS_VEN
				+ " integer default 0, " + C_HAS_AIR
				+ " integer default 0, " + C_HAS_MUSIC
				+ " integer default 0, " + C_HAS_CPM
				+ " integer default 0, " + C_HAS_WINDOWS
				+ " integer default 0, " + C_HAS_SOCKET
				+ " integer default 0, " + C_IMAGE_SOURCE + " integer, "
				+ C_INTERNAL_IMAGE_INDEX + " integer, " + C_EXTERNAL_IMAGE_NAME
				+ " text)";

		/**
		 * Ordering by _ID returns rows in insertion order, not sorted by area id.
		 */
		private final static String GET_ALL_ORDER_BY = _ID + " ASC";
		// image_source
		final static int IMAGE_SOURCE_EXTERNAL = 0x00;
		/**
		 * The queries compare image_source only with this value; any other stored value is handled
		 * as an external image.
		 */
		final static int IMAGE_SOURCE_INTERNAL = 0x01;

	}
}
