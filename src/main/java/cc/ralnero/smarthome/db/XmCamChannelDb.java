/*
 * Stores the named channels of each camera, keyed by serial number and channel number, in a SQLite
 * table behind a static db handle. Successful writes through updateChannel,
 * updateOrInsertBatchChannels, remove and clearAndUpdate call DbHelper.sendBroadcast. The public
 * insert does not. updateOrInsertBatchChannels replaces one camera's channels with default-named
 * rows, and clearAndUpdate replaces the whole table. Query results are sorted by channel number.
 */
package cc.ralnero.smarthome.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.cam.Channel;

import java.util.ArrayList;
import java.util.List;

public class XmCamChannelDb {

    private static final String TAG = XmCamChannelDb.class.getSimpleName();
    /**
     * Set by the static initializer and replaced by switchDb. Every method reads it at call time.
     */
    private static SQLiteDatabase db ;

    // 表的结构：主键，序列号，通道号，通道名称
    public static abstract class Info implements BaseColumns {
        static final String TABLE_NAME = "xm_cam_channel";
        static final String C_SERIAL_NUMBER = "serial_number";
        static final String C_CHANNEL_NO = "channel_no";
        static final String C_CHANNEL_NAME = "channel_name";
        static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + ", " + C_SERIAL_NUMBER + " TEXT "
                + ", " + C_CHANNEL_NO + " INTEGER"
                + ", " + C_CHANNEL_NAME + " TEXT"+ ")";

        /**
         * Sorts by channel number, not by _ID. Listing all serials therefore interleaves channels
         * of different cameras that share a channel number.
         */
        private static final String GET_ALL_ORDER_BY_TIME_ASC = C_CHANNEL_NO + " ASC";
    }

    static {
        db = DbHelper.getInstance(AppContext.getInstace()).getDatebase();
    }

    // 更改一个
    public static boolean updateChannel(String serialNum, int channelNo, String name) {
        // Bound arguments are used here; the channel number is passed as its decimal string form.
        String selection = Info.C_SERIAL_NUMBER + "=? AND " + Info.C_CHANNEL_NO + "=?";
        String[] selectionArgs = {serialNum, Integer.toString(channelNo)};
        ContentValues val = new ContentValues();
        val.put(Info.C_CHANNEL_NAME, name);
        int affectedRow = db.update(Info.TABLE_NAME, val, selection, selectionArgs);
        // The broadcast fires only when a row was renamed. A missing channel returns false and
        // sends nothing.
        if (affectedRow > 0) {
            DbHelper.sendBroadcast();
            return true;
        }
        return false;
    }

    // 直接批量更新数据库中的channel
    public static void updateOrInsertBatchChannels(String serialNumber, int digChannel) {
        // Deleting first means repeated calls do not duplicate rows. For example, digChannel 4
        // leaves channels 0 to 3 named "通道1" to "通道4". The broadcast fires even when the count is
        // zero.
        delete(serialNumber);
        insertBatchChannel(serialNumber, digChannel);
        DbHelper.sendBroadcast();
    }

    private static void insertBatchChannel(String serialNum, int channelCount) {
        for (int i = 0; i < channelCount; i++) {
            // Channel numbers start at zero and display names at one, hence the i + 1.
            insert(serialNum, i, "通道" + Integer.toString(i + 1));
        }
    }

    public static boolean insert(String serialNum, int channelNo, String name) {
        ContentValues values = new ContentValues();
        values.put(Info.C_SERIAL_NUMBER, serialNum);
        values.put(Info.C_CHANNEL_NO, channelNo);
        values.put(Info.C_CHANNEL_NAME, name);
        // Sends no broadcast of its own, so callers that need listeners notified must call
        // sendBroadcast themselves.
        return insertValues(values);
    }

    // 删除所有serialNum指定的channel
    private static int delete(String serialNum) {
        String selection = Info.C_SERIAL_NUMBER + "=?";
        String[] selectionArgs = {serialNum};
        // Returns the number of rows removed, which remove uses to decide whether to broadcast.
        return db.delete(Info.TABLE_NAME, selection, selectionArgs);
    }

    public static void remove(String serialNum) {
        if (delete(serialNum) > 0) {
            DbHelper.sendBroadcast();
        }
    }

    public static ArrayList<Channel> queryChannels() {
        ArrayList<Channel> list = new ArrayList<Channel>();
        final String[] col = {
                Info.C_SERIAL_NUMBER,
                Info.C_CHANNEL_NO,
                Info.C_CHANNEL_NAME};
        final Cursor cursor = db.query(Info.TABLE_NAME, col, null, null, null, null, Info.GET_ALL_ORDER_BY_TIME_ASC);
        try {
            if (cursor.moveToFirst()) {
                do {
                    String serialNum = cursor.getString(0);
                    int no = cursor.getInt(1);
                    String name = cursor.getString(2);
                    Channel channel = new Channel(serialNum, no, name);
                    list.add(channel);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public static ArrayList<Channel> queryChannels(String serialNum) {
        ArrayList<Channel> list = new ArrayList<Channel>();
        String selection = Info.C_SERIAL_NUMBER + "=?";
        String[] selectionArgs = {serialNum};
        final String[] col = {Info.C_CHANNEL_NO, Info.C_CHANNEL_NAME};
        final Cursor cursor = db.query(Info.TABLE_NAME, col, selection, selectionArgs, null, null, Info.GET_ALL_ORDER_BY_TIME_ASC);
        try {
            if (cursor.moveToFirst()) {
                do {
                    int no = cursor.getInt(0);
                    String name = cursor.getString(1);
                    // The serial comes from the parameter, since the selection already fixes it.
                    Channel channel = new Channel(serialNum, no, name);
                    list.add(channel);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static ContentValues makeContentValues(Channel channel) {
        ContentValues val = new ContentValues();
        val.put(Info.C_SERIAL_NUMBER, channel.getSerialNum());
        // The channel's id is stored as its channel number.
        val.put(Info.C_CHANNEL_NO, channel.getId());
        val.put(Info.C_CHANNEL_NAME, channel.getName());
        return val;
    }

    public static void clearAndUpdate(List<Channel> channelList) {
        // Empties the whole table for every serial. A null list leaves the table empty. If
        // insertOrThrow throws partway, the rows already inserted stay and no broadcast is sent.
        db.delete(Info.TABLE_NAME, null, null);
        if (null != channelList) {
            for (Channel channel : channelList) {
                ContentValues values = makeContentValues(channel);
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
        // insertOrThrow returns the new row id. AUTOINCREMENT ids start at 1, so any successful
        // insert returns true.
        return result > 0;
    }

    public static void switchDb() {
        // Fetches the handle again from DbHelper, so later calls use the database DbHelper now
        // returns.
        db = DbHelper.getInstance(AppContext.getInstace()).getDatebase();
    }
}
