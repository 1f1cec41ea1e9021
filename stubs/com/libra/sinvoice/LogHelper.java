// Stand-in for the SinVoice module (not served by Maven Central): only what this app calls.
package com.libra.sinvoice;

import android.util.Log;

public class LogHelper {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
