/*
 * Gives each server-protocol operation an int code taken from the matching Code constant. toByte
 * returns that code for encoding, and fromByteCode turns a received code back into an operation,
 * throwing SerPtlUndefinedCodeException for any code its switch does not list.
 */
package cc.ralnero.smarthome.protocol.withserver;

public enum SerPtlOpType {
    OP_MOBILE_TO_GATEWAY(Code.OP_MOBILE_TO_GATEWAY),
    OP_GET_GATEWAYID(Code.OP_GET_GATEWAYID),
    OP_GATEWAY_to_MOBILE(Code.OP_GATEWAY_to_MOBILE),
    /**
     * The constant is named OP_LOGIN but carries Code.OP_REG_LOGIN, and fromByteCode maps that
     * code back to OP_LOGIN.
     */
    OP_LOGIN(Code.OP_REG_LOGIN),

    OP_REG_PASSWORD_MOD(Code.OP_REG_PASSWORD_MOD),
    OP_REG_REGISTER(Code.OP_REG_REGISTER),
    OP_REG_REGISTER_MOD(Code.OP_REG_REGISTER_MOD),

    OP_STATE_GET_USER_INFO(Code.OP_STATE_GET_USER_INFO),
    OP_STATE_GATEWAY_CONNECTION(Code.OP_STATE_GATEWAY_CONNECTION),

    OP_HEARTBEAT(Code.OP_HEARTBEAT),
    ;

    private int byteCode;

    SerPtlOpType(int byteCode) {
        this.byteCode = byteCode;
    }

    int toByte() {
        return byteCode;
    }

    /**
     * Java case labels must be compile-time constants, so each Code field used here has to stay a
     * constant expression.
     */
    static SerPtlOpType fromByteCode(int byteCode) throws SerPtlUndefinedCodeException {
        switch (byteCode) {
            case Code.OP_REG_PASSWORD_MOD:
                return OP_REG_PASSWORD_MOD;
            case Code.OP_GATEWAY_to_MOBILE:
                return OP_GATEWAY_to_MOBILE;
            case Code.OP_REG_LOGIN:
                return OP_LOGIN;
            case Code.OP_REG_REGISTER_MOD:
                return OP_REG_REGISTER_MOD;
            case Code.OP_STATE_GET_USER_INFO:
                return OP_STATE_GET_USER_INFO;
            case Code.OP_STATE_GATEWAY_CONNECTION:
                return OP_STATE_GATEWAY_CONNECTION;
            case Code.OP_HEARTBEAT:
                return OP_HEARTBEAT;
            // Any code without a case here ends in the exception below rather than a null result.
            default:
                throw new SerPtlUndefinedCodeException("");
        }
    }
}
