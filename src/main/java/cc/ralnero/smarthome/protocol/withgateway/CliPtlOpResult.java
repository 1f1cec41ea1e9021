/*
 * Operation results, each with a CliPtlCode byte code and a display label. toByte encodes a result
 * and toCliPtlOpResult decodes it, so both must be updated together when a result is added.
 */
package cc.ralnero.smarthome.protocol.withgateway;

public enum CliPtlOpResult {
    FAIL(CliPtlCode.RESULT_FAIL, "失败"), NO_DISTURB(CliPtlCode.RESULT_NO_DISTURB, "区域免打扰"),
    SUCCESS(CliPtlCode.RESULT_SUCCESS, "成功"),
    DEVICE_DO_NOT_EXIST(CliPtlCode.RESULT_DEVICE_DO_NOT_EXIST,"该设备不存在");

    private final int byteCode;
    private final String name;

    CliPtlOpResult(int byteCode, String name) {
        this.byteCode = byteCode;
        this.name = name;
    }

    int toByte() {
        return byteCode;
    }

    /**
     * Each of the four defined result codes maps back to its constant. Any other value, one
     * matching none of RESULT_FAIL, RESULT_SUCCESS, RESULT_NO_DISTURB or
     * RESULT_DEVICE_DO_NOT_EXIST, throws CliPtlUndefinedCodeException.
     */
    static CliPtlOpResult toCliPtlOpResult(int codeByte) throws CliPtlUndefinedCodeException {
        switch (codeByte) {
            case CliPtlCode.RESULT_FAIL:
                return FAIL;
            case CliPtlCode.RESULT_SUCCESS:
                return SUCCESS;
            case CliPtlCode.RESULT_NO_DISTURB:
                return NO_DISTURB;
            case CliPtlCode.RESULT_DEVICE_DO_NOT_EXIST:
                return DEVICE_DO_NOT_EXIST;
            default:
                throw new CliPtlUndefinedCodeException("\ufffd\ufffd\ufffd\ufffd\ufffd\u06b6\ufffd\u04e6\ufffd\ufffd\u042d\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        }
    }

    /**
     * Returns the label rather than the constant name; name() still gives the constant.
     */
    @Override
    public String toString() {
        return name;
    }
}
