package cc.ralnero.smarthome.protocol.withgateway;

public enum CliPtlOpResult {
    /**
     * Declaration order does not follow the codes (SUCCESS is 1, NO_DISTURB is 2). Use toByte()
     * and toCliPtlOpResult, never ordinal().
     */
    FAIL(0, "失败"), NO_DISTURB(2, "区域免打扰"), SUCCESS(1, "成功"),
    DEVICE_DO_NOT_EXIST(0x03,"该设备不存在");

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
     * Maps codes 0–3 back to results. Any other code throws CliPtlUndefinedCodeException.
     */
    static CliPtlOpResult toCliPtlOpResult(int codeByte) throws CliPtlUndefinedCodeException {
        switch (codeByte) {
            case 0:
                return FAIL;
            case 1:
                return SUCCESS;
            case 2:
                return NO_DISTURB;
            case 3:
                return DEVICE_DO_NOT_EXIST;
            default:
                throw new CliPtlUndefinedCodeException("\ufffd\ufffd\ufffd\ufffd\ufffd\u06b6\ufffd\u04e6\ufffd\ufffd\u042d\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
