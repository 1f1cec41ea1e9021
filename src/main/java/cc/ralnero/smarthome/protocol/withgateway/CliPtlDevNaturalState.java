/*
 * Converts a device existence bit between EXIST and NO_EXIST. Only exactly 1 decodes to EXIST; any
 * other value, such as 3, gives NO_EXIST without throwing, so the bit must be isolated from a raw
 * byte first.
 */
package cc.ralnero.smarthome.protocol.withgateway;

/**
 * 固件响应消息解析中,用到的类
 */
public enum CliPtlDevNaturalState {
    EXIST(CliPtlCode.DEVICE_STATE_NATURAL_EXIST_BIT), NO_EXIST(
            CliPtlCode.DEVICE_STATE_NATURAL_NO_EXIST_BIT);

    private final int bitCode;

    CliPtlDevNaturalState(int bitCode) {
        this.bitCode = bitCode;
    }

    /**
     * @return 转换为对应的协议代码
     */
    int toBit() {
        return this.bitCode;
    }

    /**
     * 根据协议代码返回对应的类型，其他代码均视为不存在
     *
     * @param bitCode 协议的代码
     * @return {@link CliPtlDevNaturalState}枚举类型
     */
    static CliPtlDevNaturalState toCliPtlDevNaturalState(int bitCode) {
        if (bitCode == CliPtlCode.DEVICE_STATE_NATURAL_EXIST_BIT)
            return EXIST;
        else
            return NO_EXIST;
    }

}
