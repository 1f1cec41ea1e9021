// Stand-in for part of the XM NetSdk camera SDK (its Java side is partly missing and its native
// libraries cannot be had here): only what this app calls.
package com.xm.javaclass;

/**
 * Device Wi-Fi settings (config 66), turned to and from bytes by com.basic.G in field-name order.
 * The vendor layout is unknown: only the fields the Java code uses are here, strings as
 * zero-ended byte arrays.
 */
public class SDK_NetWifiConfig {
    public boolean st_00_bEnable;
    public byte[] st_01_sSSID = new byte[36];
    public byte[] st_05_sEncrypType = new byte[32];
    public byte[] st_06_sAuth = new byte[32];
    public int st_07_nKeyType;
    public byte[] st_08_sKeys = new byte[128];
}
