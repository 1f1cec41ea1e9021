// Stand-in for part of the XM NetSdk camera SDK (its Java side is partly missing and its native
// libraries cannot be had here): only what this app calls.
package com.xm.utils;

import android.util.Log;

public class OutputDebug {
    public static void OutputDebugLogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void OutputDebugLogE(String tag, String msg) {
        Log.e(tag, msg);
    }
}
