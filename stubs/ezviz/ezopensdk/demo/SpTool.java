// Stand-in for the Ezviz open SDK demo classes (never published; the SDK itself is not served by
// Maven Central): only what this app calls.
package ezviz.ezopensdk.demo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps strings in the "ezviz_demo" preferences under the key's name. init must have run
 * (EzvizOpenSdkInitTool.initSdkByDefaultParams does it).
 */
public class SpTool {

    private static SharedPreferences preferences;

    static void init(Context context) {
        preferences = context.getSharedPreferences("ezviz_demo", Context.MODE_PRIVATE);
    }

    public static void storeValue(ValueKeys key, String value) {
        preferences.edit().putString(key.name(), value).apply();
    }

    public static String obtainValue(ValueKeys key) {
        return preferences.getString(key.name(), null);
    }
}
