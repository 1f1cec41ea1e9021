package cc.ralnero.smarthome.protocol.withserver;

/**
 * Codes are not unique: 0x02 is shared by OP_GET_GATEWAYID and OP_REG_PASSWORD_MOD, and 0x04 by
 * OP_GATEWAY_to_MOBILE and OP_REG_REGISTER.
 */
public enum SerPtlOpType {
    OP_MOBILE_TO_GATEWAY(0x03),
    OP_GET_GATEWAYID(0x02),
    OP_GATEWAY_to_MOBILE(0x04),
    OP_LOGIN(0x01),

    OP_REG_PASSWORD_MOD(0x02),
    OP_REG_REGISTER(0x04),
    OP_REG_REGISTER_MOD(0x06),

    OP_STATE_GET_USER_INFO(0x34),
    OP_STATE_GATEWAY_CONNECTION(0x33),

    OP_HEARTBEAT(0xFF),
    ;

    private int byteCode;

    SerPtlOpType(int byteCode) {
        this.byteCode = byteCode;
    }

    int toByte() {
        return byteCode;
    }

    /**
     * Shared codes decode to only one constant each (0x02 to OP_REG_PASSWORD_MOD, 0x04 to
     * OP_GATEWAY_to_MOBILE). 0x03 and any other unlisted code throw.
     */
    static SerPtlOpType fromByteCode(int byteCode) throws SerPtlUndefinedCodeException {
        switch (byteCode) {
            case 0x02:
                return OP_REG_PASSWORD_MOD;
            case 0x04:
                return OP_GATEWAY_to_MOBILE;
            case 0x01:
                return OP_LOGIN;
            case 0x06:
                return OP_REG_REGISTER_MOD;
            case 0x34:
                return OP_STATE_GET_USER_INFO;
            case 0x33:
                return OP_STATE_GATEWAY_CONNECTION;
            case 0xFF:
                return OP_HEARTBEAT;
            default:
                throw new SerPtlUndefinedCodeException("");
        }
    }
}
