/*
 * Serializable pair of a ProID and an order value, built through two static factories.
 */
package cc.ralnero.smarthome.protocol.withgateway;

import java.io.Serializable;

public class CliPtlLockInfo implements Serializable {
    public int ProID;
    public int order;

    public static CliPtlLockInfo newInstance(int ProID, int order) {
        CliPtlLockInfo cliPtlLockInfo = new CliPtlLockInfo();
        cliPtlLockInfo.ProID = ProID;
        cliPtlLockInfo.order = order;
        return cliPtlLockInfo;
    }

    /**
     * The one-argument form fixes ProID at 0xA1, so newInstance(5) gives the same fields as
     * newInstance(0xA1, 5).
     */
    public static CliPtlLockInfo newInstance(int order) {
        CliPtlLockInfo cliPtlLockInfo = new CliPtlLockInfo();
        cliPtlLockInfo.ProID = 0xA1;
        cliPtlLockInfo.order = order;
        return cliPtlLockInfo;
    }
}
