// Stand-in for part of the XM NetSdk camera SDK (its Java side is partly missing and its native
// libraries cannot be had here): only what this app calls.
package com.xm.utils;

public class DataUtils {
    /**
     * An IPv4 address sent as a hex number with its lowest byte first, to dotted form:
     * "0x0B01A8C0" gives "192.168.1.11". The "0x" is optional.
     */
    public static String HexParse(String hex) {
        String digits = hex.startsWith("0x") || hex.startsWith("0X") ? hex.substring(2) : hex;
        long value = Long.parseLong(digits, 16);
        return (value & 0xFF) + "." + ((value >> 8) & 0xFF) + "." + ((value >> 16) & 0xFF) + "." + ((value >> 24) & 0xFF);
    }
}
