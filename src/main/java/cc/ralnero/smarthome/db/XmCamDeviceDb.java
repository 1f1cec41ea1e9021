/*
 * Stores camera connection records in a SQLite table, keyed in practice by serial number. The
 * fields are name, LAN IP, port, username, password and digital channel count. Every method goes
 * through a static db handle. updateOrInsert tries an update by serial first and inserts only when
 * no row matched. Updates and inserts that change a row call DbHelper.sendBroadcast, while remove
 * and clearAndUpdate broadcast whatever the outcome. clearAndUpdate replaces the whole table from
 * a list.
 */
package cc.ralnero.smarthome.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.cam.Device;

import java.util.ArrayList;
import java.util.List;

public class XmCamDeviceDb {

    private static final String TAG = XmCamDeviceDb.class.getSimpleName();
    /**
     * Set by the static initializer and replaced by switchDb. Every method reads it at call time.
     */
    private static SQLiteDatabase db ;

    // 表的结构：主键，序列号，名称，局域网IP，端口，用户名，密码，数字通道
    public static abstract class Info implements BaseColumns {
        static final String TABLE_NAME = "xm_cam_device";
        static final String C_SERIAL_NUMBER = "serial_number";
        static final String C_NAME = "name";
        // 局域网的IP
        static final String C_LOCAL_IP = "local_ip";
        static final String C_PORT = "port";
        static final String C_USERNAME = "username";
        static final String C_PASSWORD = "password";
        // 数字通道
        static final String C_DIG_CHANNEL = "dig_channel";
        static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + ", " + C_SERIAL_NUMBER + " TEXT "
                + ", " + C_NAME + " TEXT"
                + ", " + C_LOCAL_IP + " TEXT "
                + ", " + C_PORT + " INTEGER "
                + ", " + C_USERNAME + " TEXT "
                + ", " + C_PASSWORD + " TEXT "
                + ", " + C_DIG_CHANNEL + " INTEGER )";

        /**
         * Sorts by the AUTOINCREMENT key, which gives insertion order.
         */
        private static final String GET_ALL_ORDER_BY_TIME_ASC = _ID + " ASC";
    }

    static {
        db = DbHelper.getInstance(AppContext.getInstace()).getDatebase();
    }

    // 通过SN号来判断是更新还是插入
    public static boolean updateOrInsert(String serialNumber, String name,
                                  String localIp, int port, String username,
                                  String password, int digChannel) {
        // The update returns true if any row has this serial; every such row is overwritten. Only
        // when none matches is a new row inserted, and that path broadcasts through insertValues.
        if (update(serialNumber, name, localIp, port, username, password, digChannel)) {
            return true;
        } else {
            return insert(serialNumber, name, localIp, port, username, password, digChannel);
        }
    }

    public static boolean updateName(String serialNumber, String name) {
        final String selection = Info.C_SERIAL_NUMBER + "=?";
        final String[] selectionArgs = {serialNumber};
        ContentValues val = new ContentValues();
        // Writing back the same serial leaves it unchanged. Only the name actually changes, and
        // the other columns keep their values.
        val.put(Info.C_SERIAL_NUMBER, serialNumber);
        val.put(Info.C_NAME, name);
        return update(val, selection, selectionArgs);
    }


    public static boolean update(String serialNumber, String name,
                                 String localIp, int port, String username,
                                 String password, int digChannel) {
        final String selection = Info.C_SERIAL_NUMBER + "=?";
        final String[] selectionArgs = {serialNumber};
        ContentValues val = new ContentValues();
        val.put(Info.C_SERIAL_NUMBER, serialNumber);
        val.put(Info.C_NAME, name);
        val.put(Info.C_LOCAL_IP, localIp);
        val.put(Info.C_PORT, port);
        val.put(Info.C_USERNAME, username);
        val.put(Info.C_PASSWORD, password);
        val.put(Info.C_DIG_CHANNEL, digChannel);
        return update(val, selection, selectionArgs);
    }

    private static boolean update(ContentValues val, String selection, String[] selectionArgs) {
        // The broadcast fires only when at least one row changed. A miss returns false silently,
        // which is what lets updateOrInsert fall through to insert.
        int affectedRows = db.update(Info.TABLE_NAME, val, selection, selectionArgs);
        if (affectedRows > 0) {
            DbHelper.sendBroadcast();
            return true;
        }
        return false;
    }

    private static boolean insert(String serialNumber, String name,
                          String localIp, int port, String username,
                          String password, int digChannel) {
        ContentValues val = new ContentValues();
        val.put(Info.C_SERIAL_NUMBER, serialNumber);
        val.put(Info.C_NAME, name);
        val.put(Info.C_LOCAL_IP, localIp);
        val.put(Info.C_PORT, port);
        val.put(Info.C_USERNAME, username);
        val.put(Info.C_PASSWORD, password);
        val.put(Info.C_DIG_CHANNEL, digChannel);
        // On success this broadcasts inside insertValues, so insert callers need no extra
        // broadcast.
        return insertValues(val);
    }

    private static void delete(String serialNumber) {
        String selection = Info.C_SERIAL_NUMBER + "=?";
        String[] selectionArgs = {serialNumber};
        // Removes every row with this serial and ignores the count.
        db.delete(Info.TABLE_NAME, selection, selectionArgs);
    }

    public static void remove(String serialNumber) {
        delete(serialNumber);
        // Unlike the channel table's remove, this broadcasts even when nothing was deleted. It
        // does not touch the channel table.
        DbHelper.sendBroadcast();
    }

    public static ArrayList<Device> queryDevices() {
        ArrayList<Device> list = new ArrayList<Device>();
        final String[] col = {
                Info.C_SERIAL_NUMBER,
                Info.C_NAME,
                Info.C_LOCAL_IP,
                Info.C_PORT,
                Info.C_USERNAME,
                Info.C_PASSWORD,
                Info.C_DIG_CHANNEL,
        };
        // Reads every device, with no filter.
        final Cursor cursor = db.query(Info.TABLE_NAME, col, null, null,
                null, null, Info.GET_ALL_ORDER_BY_TIME_ASC);
        try {
            if (cursor.moveToFirst()) {
                do {
                    String serialNumber = cursor.getString(0);
                    String name = cursor.getString(1);
                    String ip = cursor.getString(2);
                    // Cursor indexes follow the projection order above, from 0 for serial number
                    // to 6 for digital channel count.
                    int port = cursor.getInt(3);
                    String username = cursor.getString(4);
                    String password = cursor.getString(5);
                    int digChannel = cursor.getInt(6);
                    Device device = new Device(serialNumber, name, ip,
                            port, username, password, digChannel);
                    list.add(device);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static ContentValues makeContentValues(Device device) {
        ContentValues val = new ContentValues();
        val.put(Info.C_SERIAL_NUMBER, device.getSerialNum());
        val.put(Info.C_NAME, device.getName());
        val.put(Info.C_LOCAL_IP, device.getIp());
        val.put(Info.C_PORT, device.getPort());
        val.put(Info.C_USERNAME, device.getUsername());
        val.put(Info.C_PASSWORD, device.getPassword());
        val.put(Info.C_DIG_CHANNEL, device.getDigChannel());
        return val;
    }

    public static void clearAndUpdate(List<Device> deviceList) {
        // Empties the table before inserting. A null list leaves it empty. If insertOrThrow throws
        // partway, the earlier rows stay and no broadcast is sent.
        db.delete(Info.TABLE_NAME, null, null);
        if (null != deviceList) {
            for (Device device : deviceList) {
                ContentValues values = makeContentValues(device);
                // This inserts directly rather than through insertValues, so it sends a single
                // broadcast after the loop instead of one per row.
                db.insertOrThrow(Info.TABLE_NAME, null, values);
            }
        }
        DbHelper.sendBroadcast();
    }

    private static boolean insertValues(ContentValues values) {
        // Returns false without touching the database when no handle is set.
        if (db == null) {
            return false;
        }
        long result = db.insertOrThrow(Info.TABLE_NAME, null, values);
        // AUTOINCREMENT row ids start at 1, so any successful insert returns true here and
        // broadcasts.
        if (result > 0) {
            DbHelper.sendBroadcast();
            return true;
        }
        return false;
    }

    public static void switchDb() {
        // Fetches the handle again from DbHelper, so later calls use the database DbHelper now
        // returns.
        db = DbHelper.getInstance(AppContext.getInstace()).getDatebase();
    }
}
