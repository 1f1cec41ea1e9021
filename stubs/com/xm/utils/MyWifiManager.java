// Stand-in for part of the XM NetSdk camera SDK (its Java side is partly missing and its native
// libraries cannot be had here): only what this app calls.
package com.xm.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

public class MyWifiManager {

    private final WifiManager wifiManager;

    public MyWifiManager(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Asks the system for a Wi-Fi scan, up to the given number of times until one is accepted.
     */
    public void startScan(int times) {
        for (int i = 0; i < times; i++) {
            if (wifiManager.startScan()) {
                return;
            }
        }
    }

    /**
     * The networks found by the last scan.
     */
    public List<ScanResult> getWifiList() {
        return wifiManager.getScanResults();
    }
}
