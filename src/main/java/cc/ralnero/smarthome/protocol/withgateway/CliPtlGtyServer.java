/*
 * Pairs the gateway's server connection states with their CliPtlCode byte codes, read within the
 * package through toByte.
 */
package cc.ralnero.smarthome.protocol.withgateway;

public enum CliPtlGtyServer {
    CONNECTION(CliPtlCode.GATEWAY_SERVER_CONNECTION),
    NO_CONNECTION(CliPtlCode.GATEWAY_SERVER_NO_CONNECTION);
    private final int byteCode;

    CliPtlGtyServer(int byteCode) {
        this.byteCode = byteCode;
    }

    int toByte() {
        return byteCode;
    }
}
