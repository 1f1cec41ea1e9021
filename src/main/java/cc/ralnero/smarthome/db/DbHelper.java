/*
 * Creates, migrates and holds the SQLite database file for one home, and gives table classes in
 * this package a single writable handle to it. init builds a helper on a file named after the home
 * id and closes the previous helper. Because the db field is initialized in the constructor,
 * building a helper opens the file at once and runs onCreate or onUpgrade then. Table classes copy
 * the handle from getInstance, so after init the caller runs switchDb to make each of them re-read
 * it.
 */
package cc.ralnero.smarthome.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.content.LocalBroadcastManager;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.res.AreaResHelper;
import cc.ralnero.smarthome.tool.LogHelper;

public class DbHelper extends SQLiteOpenHelper{

	private static final String TAG = DbHelper.class.getSimpleName();
	
	/**
	 * Action of the local broadcast posted by sendBroadcast; it is package-visible so classes in
	 * this package can fire it and receivers can register for it.
	 */
	public static final String ACTION_CAM_DB_CHANGED = "cc.ralnero.smarthome.ACTION_CAM_DB_CHANGED";

	/**
	 * Only the deprecated constructor opens this name and onCreate logs it; init opens homeId +
	 * ".db" instead.
	 */
	private static final String DB_NAME = "dct.db";// Database name

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file; a lower stored value
	 * triggers onUpgrade, so raising it needs a new case there.
	 */
	private static final int DB_VERSION = 4;// Database version

	/**
	 * Stays null until init first runs, so getInstance returns null before then, and any table
	 * class whose static handle is read from it must not load earlier.
	 */
	private static DbHelper singleton = null;
	/**
	 * Field initializers run right after super(), so opening happens inside construction and any
	 * onCreate/onUpgrade work runs there; this handle is what getDatebase shares.
	 */
	private SQLiteDatabase db = getWritableDatabase();

	/**
	 * The context argument is not used; the result is whatever init stored last, or null.
	 */
	public static synchronized DbHelper getInstance(Context context) {
		return singleton;
	}

	/**
	 * Replaces the shared instance and closes the previous one. Call switchDb afterwards,
	 * because the table classes keep their own copy of the handle.
	 */
	public static void init(Context context, String homeId) {
		DbHelper previous = singleton;
		// For homeId "h1" this opens h1.db; the new file is opened before the old helper is
		// closed.
		singleton = new DbHelper(context, homeId + ".db");
		if (previous != null) {
			previous.close();
		}
	}

	@Deprecated
	private DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	private DbHelper(Context context, String dbName) {
		super(context, dbName, null, DB_VERSION);
	}

	/**
	 * Runs only for a file with no schema yet, building every table at the current layout and
	 * seeding areas, so a fresh file skips onUpgrade; SQLiteOpenHelper runs it in a transaction,
	 * so a failing statement rolls back all of it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		LogHelper.i(TAG, "Creating database: " + DB_NAME);
		/* Create area table. */
		db.execSQL("create table area (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "id integer unique, name text, floor text,is_active integer default 0,"
				+ "has_light integer default 0, has_curtain integer default 0, "
				+ "has_ven integer default 0, has_air integer default 0, has_music integer default 0, "
				+ "has_CPM integer default 0, has_windows integer default 0, "
				+ "has_socket integer default 0, "
				+ "image_source integer, internal_image_index integer, external_image_name text)");

		/* Create light table. */
		db.execSQL("create table light (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "id INTEGER, name TEXT, area_id INTEGER, is_active INTEGER, "
				+ "type TEXT, is_dimmable INTEGER DEFAULT 0)");

		/* Create curtain table. */
		db.execSQL("create table curtain (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "id INTEGER, name TEXT, area_id INTEGER, is_active INTEGER )");

		/* Create scene table. */
		db.execSQL("create table scene (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "id INTEGER UNIQUE, name TEXT, image_source INTEGER,"
				+ "internal_image_index INTEGER,external_image_name TEXT)");
		
		/* Create socket table */
		db.execSQL("create table socket (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "id INTEGER, name TEXT, image TEXT, area_id INTEGER, is_active INTEGER )");

		/* create cpm table */
		db.execSQL("create table cpm (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "id INTEGER, name TEXT, area_id INTEGER, is_active INTEGER )");
		
		/* create cpmdev table */
		db.execSQL("create table cpmdev (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "id INTEGER, name TEXT, area_id INTEGER, is_active INTEGER, pid INTEGER, type_name TEXT )");
		
		/* ven table */
		db.execSQL("create table ven (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "id INTEGER, name TEXT, area_id INTEGER, is_active INTEGER )");
		
		/* air table */
		db.execSQL("create table air (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "id INTEGER, name TEXT, area_id INTEGER, is_active INTEGER )");
		
		/* music table */
		db.execSQL("create table music (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "id INTEGER, name TEXT, area_id INTEGER, is_active INTEGER )");
		
		/* create windows table */
		db.execSQL("create table windows (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "id INTEGER, name TEXT, image TEXT, area_id INTEGER, is_active INTEGER )");
		
		/* create existence table */
		db.execSQL("create table existence (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "id INTEGER, name TEXT, area_id INTEGER, is_active INTEGER )");

		/* create landing table */
		db.execSQL("create table landing (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "id INTEGER, name TEXT, area_id INTEGER, is_active INTEGER )");

		/* create protocol converter table*/
		db.execSQL("create table protocol_converter (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "id INTEGER, name TEXT, area_id INTEGER, is_active INTEGER, type INTEGER, brand INTEGER, model INTEGER )");
		
		/*Create the devices list in a scene*/
		db.execSQL(DeviceListOfSceneDb.Info.CREATE_TABLE);

		/* create info table */
		db.execSQL("create table info (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "content TEXT, time INTEGER )");
		
		/* create camera channel table */
		db.execSQL("create table xm_cam_channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "serial_number TEXT , channel_no INTEGER, channel_name TEXT)");
		
		/* create camera device table */
		db.execSQL("create table xm_cam_device (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "serial_number TEXT , name TEXT, local_ip TEXT , port INTEGER , username TEXT , password TEXT , dig_channel INTEGER )");
		
		/* Insert default data. */
		insertDefaultData(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each case applies every step from the stored version up to 4 in order; for example
		// oldVersion 2 runs updateToVer3 then updateToVer4, and version 4 or any other value does
		// nothing.
		switch(oldVersion){
			case 1:
				updateToVer2(db);
				updateToVer3(db);
				updateToVer4(db);
				break;
			case 2:
				updateToVer3(db);
				updateToVer4(db);
				break;
			case 3:
				updateToVer4(db);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Adds default areas from index 12 of the default array onward, without a floor value unlike
	 * initAreaData, then adds the socket flag column and the socket and info tables.
	 */
	private void updateToVer2(SQLiteDatabase db){
		
		ContentValues values = new ContentValues();
		/* insert default areas. */
		AreaResHelper.DefaultArea[] array = AreaResHelper.getDefaultAreaArray();
		// One ContentValues is reused, but every key is overwritten each pass, so no value carries
		// over between rows.
		for (int i = 12; i < array.length; ++i) {
			AreaResHelper.DefaultArea area = array[i];
			values.put("id", area.getId());
			values.put("name", area.getName());
			values.put("image_source", 1);
			values.put("internal_image_index",
					area.getInternalImageIndex());
			db.insertOrThrow("area", null, values);
		}
		
		db.execSQL("ALTER TABLE area ADD COLUMN has_socket integer default 0 ");
		
		db.execSQL("create table socket (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "id INTEGER, name TEXT, image TEXT, area_id INTEGER, is_active INTEGER )");
		
		db.execSQL("create table info (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "content TEXT, time INTEGER )");
	}
	
	private void updateToVer3(SQLiteDatabase db){
		// All three new columns default to 0, so existing rows read back as not dimmable,
		// brightness 0 and not fading in.
		db.execSQL("ALTER TABLE light ADD COLUMN is_dimmable INTEGER DEFAULT 0 ");
		db.execSQL("ALTER TABLE " + DeviceListOfSceneDb.Info.TABLE_NAME + " ADD COLUMN " + DeviceListOfSceneDb.Info.C_BRIGHTNESS + " INTEGER DEFAULT 0 ");
		db.execSQL("ALTER TABLE " + DeviceListOfSceneDb.Info.TABLE_NAME + " ADD COLUMN " + DeviceListOfSceneDb.Info.C_IS_FADINGIN + " INTEGER DEFAULT 0 ");
	}
	
	private void updateToVer4(SQLiteDatabase db){
		// Plain create table statements throw if a table already exists, so this step must only
		// run on a file below version 4.
		db.execSQL("create table existence (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "id INTEGER, name TEXT, area_id INTEGER, is_active INTEGER )");
		db.execSQL("create table landing (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "id INTEGER, name TEXT, area_id INTEGER, is_active INTEGER )");
		db.execSQL("create table protocol_converter (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "id INTEGER, name TEXT, area_id INTEGER, is_active INTEGER, type INTEGER, brand INTEGER, model INTEGER )");
	}

	private void insertDefaultData(SQLiteDatabase db) {
		initAreaData(db);
	}
	
	/**
	 * The area table's id column is unique, so a duplicate id in the default array makes
	 * insertOrThrow throw and rolls back onCreate.
	 */
	private void initAreaData(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		/* insert default areas. */
		AreaResHelper.DefaultArea[] array = AreaResHelper.getDefaultAreaArray();
		for (int i = 0; i < array.length; ++i) {
			AreaResHelper.DefaultArea area = array[i];
			values.put("floor", area.getFloor());
			values.put("id", area.getId());
			values.put("name", area.getName());
			values.put("image_source", 1);
			values.put("internal_image_index",
					area.getInternalImageIndex());
			db.insertOrThrow("area", null, values);
		}
	}

	public static int boolToInt(boolean b) {
		return b ? 1 : 0;
	}

	/**
	 * Any nonzero value counts as true, so 2 maps to true and only 0 maps to false.
	 */
	public static boolean intToBool(int i) {
		return 0 != i;
	}
	
	/**
	 * Returns the handle opened at construction; callers that cache it keep the old file after
	 * init until they re-read it.
	 */
	public SQLiteDatabase getDatebase(){
		return db;
	}
	
	@Override
	public void close(){
		// Closes the handle held by this helper; init calls this on the replaced helper.
		db.close();
	}
	
	/**
	 * Each call re-reads the current instance's handle, as DeviceListOfSceneDb.switchDb shows;
	 * calling it may also load a class for the first time and run its static initializer.
	 */
	public static void switchDb(){
		AreaDb.switchDb();
		LightDb.switchDb();
		CurtainDb.switchDb();
		SceneDb.switchDb();
		SocketDb.switchDb();
		ExistenceDb.switchDb();
		LandingDb.switchDb();
		ProtocolConverterDb.switchDb();
		DeviceListOfSceneDb.switchDb();
		InfoDb.switchDb();
		XmCamChannelDb.switchDb();
		XmCamDeviceDb.switchDb();
		VenDb.switchDb();
		AirDb.switchDb();
		MusicDb.switchDb();
		WindowsDb.switchDb();
		CPMDb.switchDb();
		CPMDevDb.switchDb();
	}
	
	static void sendBroadcast(){
		// Carries no extras; LocalBroadcastManager delivers it only to receivers inside this app's
		// process.
		Intent i = new Intent(ACTION_CAM_DB_CHANGED);
		LocalBroadcastManager.getInstance(AppContext.getInstace()).sendBroadcast(i);
	}

}
