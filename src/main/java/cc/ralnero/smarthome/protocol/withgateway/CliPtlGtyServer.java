package cc.ralnero.smarthome.protocol.withgateway;

public enum CliPtlGtyServer {
    /**
     * CONNECTION is declared first but its code is 1, so ordinal() differs from toByte().
     */
    CONNECTION(1), NO_CONNECTION(0);
    private final int byteCode;

    CliPtlGtyServer(int byteCode) {
        this.byteCode = byteCode;
    }

    int toByte() {
        return byteCode;
    }
}
