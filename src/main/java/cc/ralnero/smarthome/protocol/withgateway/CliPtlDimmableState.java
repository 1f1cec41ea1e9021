/*
 * Converts a dimmable flag between DISABLED and ENABLED. Only exactly 0 decodes to DISABLED; any
 * other value, such as 1 or 2, gives ENABLED, which is the opposite default to
 * CliPtlDevNaturalState.
 */
package cc.ralnero.smarthome.protocol.withgateway;

public enum CliPtlDimmableState {
    DISABLED(CliPtlCode.DEVICE_STATE_DIMMABLE_DISBALED_BIT), ENABLED(
            CliPtlCode.DEVICE_STATE_DIMMABLE_ENBALED_BIT);

    private final int bitCode;

    CliPtlDimmableState(int bitCode) {
        this.bitCode = bitCode;
    }

    /**
     * @return 转换为对应的协议代码
     */
    int toBit() {
        return this.bitCode;
    }

    /**
     * 根据协议代码返回对应的类型，其他代码均视为可调光
     *
     * @param bitCode 协议的代码
     * @return {@link CliPtlDimmableState}枚举类型
     */
    static CliPtlDimmableState toCliPtlDimmableState(int bitCode) {
        if (bitCode == CliPtlCode.DEVICE_STATE_DIMMABLE_DISBALED_BIT)
            return DISABLED;
        else
            return ENABLED;
    }

}
