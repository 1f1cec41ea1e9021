package cc.ralnero.smarthome.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in their own preferences file, e.g. "AREA_GROUP_DATA" and "IO_SETTING_DATA" as
 * JSON.
 */
public class SharedPreferencesUtil {

    private static final String PREFS_NAME = "cc.ralnero.smarthome.PREFS_FILE_DATA";

    private final SharedPreferences sp;

    private SharedPreferencesUtil(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Looked up on each call, as Setting does, so it always reads the current application's file.
     */
    public static SharedPreferencesUtil getInstance(Context context) {
        return new SharedPreferencesUtil(context);
    }

    public void putSP(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    /**
     * "" when nothing is stored.
     */
    public String getSP(String key) {
        return sp.getString(key, "");
    }
}
