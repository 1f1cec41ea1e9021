// Stand-in for part of the XM NetSdk camera SDK (its Java side is partly missing and its native
// libraries cannot be had here): only what this app calls. A structure the native code fills;
// its vendor layout is unknown, so it has only the fields the Java code uses.
package com.xm;

public class ChnInfo {
    public int ChannelNo;
    public String ChnName;
    public int DeviceNo;
    public String Ip;
    public int WndNo;
    public int nStream;
}
