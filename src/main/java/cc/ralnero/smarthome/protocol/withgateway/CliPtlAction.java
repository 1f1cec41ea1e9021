/*
 * Maps the four switch actions to their numeric protocol codes in CliPtlCode and back, and each
 * constant holds a Chinese label that toString returns. toByte encodes and toCliPtlAction decodes.
 * The codes 1, 2, 0 and 3 are distinct, so decoding an encoded constant gives that same constant
 * back.
 */
package cc.ralnero.smarthome.protocol.withgateway;

public enum CliPtlAction {
    ON(CliPtlCode.Cur_On, "打开"),
    OFF(CliPtlCode.Cur_OFF, "关闭"),
    TOGGLE(CliPtlCode.SWITCH_FLAG_TOGGLE, "翻转"),
    STOP(CliPtlCode.Cur_Stop, "停止");

    private final int byteCode;
    private final String name;

    CliPtlAction(int byteCode, String name) {
        this.byteCode = byteCode;
        this.name = name;
    }

    /**
     * @return 转换为对应的协议代码
     */
    int toByte() {
        return this.byteCode;
    }

    /**
     * 根据协议代码返回对应的类型，如果协议代码不存在，则抛出异常
     *
     * @param codeByte 协议的代码
     * @return {@link CliPtlAction}枚举类型
     * @throws CliPtlUndefinedCodeException 不存在的协议类型时，抛出
     */
    static CliPtlAction toCliPtlAction(int codeByte)
            throws CliPtlUndefinedCodeException {
        // Decoding 3 gives STOP and 0 gives TOGGLE. Any other value, such as 4, throws instead of
        // returning null.
        switch (codeByte) {
            case CliPtlCode.Cur_On:
                return ON;
            case CliPtlCode.Cur_OFF:
                return OFF;
            case CliPtlCode.SWITCH_FLAG_TOGGLE:
                return TOGGLE;
            case CliPtlCode.Cur_Stop:
                return STOP;
            default:
                throw new CliPtlUndefinedCodeException("不存在对应的协议类型");
        }
    }

    @Override
    public String toString() {
        return this.name;
    }
}
