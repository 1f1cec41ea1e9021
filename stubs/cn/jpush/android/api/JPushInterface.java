// Stand-in for the JPush SDK (not served by Maven Central; the real push service is not
// reachable here): only what this app calls. Nothing is pushed: the alias is only kept in the
// "jpush" preferences under "alias", so it can be seen set and cleared.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    private static final String TAG = "JPushInterface";

    public static void init(Context context) {
        Log.i(TAG, "init (stand-in, no push service)");
    }

    /**
     * sequence is the caller's number for this request; it is only logged.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
        Log.i(TAG, "setAlias " + sequence + ": " + alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().remove("alias").apply();
        Log.i(TAG, "deleteAlias " + sequence);
    }
}
