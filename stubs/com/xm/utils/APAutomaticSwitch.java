// Stand-in for part of the XM NetSdk camera SDK (its Java side is partly missing and its native
// libraries cannot be had here): only what this app calls. A plain stand-in: switching the
// phone's Wi-Fi needs a Context, which getInstance() does not take, and the dialog that calls it
// (RadarSearchDevicesDlg) is not used by the app; so the requests are only logged.
package com.xm.utils;

public class APAutomaticSwitch {

    private static final String TAG = "APAutomaticSwitch";
    private static APAutomaticSwitch instance;

    public static synchronized APAutomaticSwitch getInstance() {
        if (instance == null) {
            instance = new APAutomaticSwitch();
        }
        return instance;
    }

    public void RouterToDevAP(String ssid) {
        OutputDebug.OutputDebugLogD(TAG, "RouterToDevAP " + ssid + " (not switched)");
    }

    /**
     * type: 1 no password, 2 WEP, 3 WPA or WPA2, 0 any other.
     */
    public void DevAPToRouter(String ssid, String pwd, int type) {
        OutputDebug.OutputDebugLogD(TAG, "DevAPToRouter " + ssid + " type " + type + " (not switched)");
    }
}
