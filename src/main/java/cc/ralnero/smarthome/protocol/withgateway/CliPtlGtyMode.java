/*
 * Maps each gateway network mode to its CliPtlCode byte code and to a WifiConfig net mode.
 */
package cc.ralnero.smarthome.protocol.withgateway;

import cc.ralnero.smarthome.wifi.WifiConfig;

public enum CliPtlGtyMode {
    WIREDLESS(CliPtlCode.GATEWAY_MODE_WIREDLESS), AP(CliPtlCode.GATEWAY_MODE_AP),
    WIRED(CliPtlCode.GATEWAY_MODE_WIRED);

    private final int byteCode;
    CliPtlGtyMode(int byteCode) {
        this.byteCode = byteCode;
    }

    int toByte() {
        return byteCode;
    }

    /**
     * Checks WIREDLESS and WIRED first, so every other mode, currently just AP, falls through to
     * NetMode.AP.
     */
    @Deprecated
    public WifiConfig.NetMode toNetMode() {
        if (this == WIREDLESS) return WifiConfig.NetMode.WIRELESS;
        if (this == WIRED) return WifiConfig.NetMode.WIRED;
        else return WifiConfig.NetMode.AP;

    }
}
