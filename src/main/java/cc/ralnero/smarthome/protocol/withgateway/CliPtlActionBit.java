/*
 * Maps the switch action bits to their codes in CliPtlCode (ON 1, OFF 0, OTHER_OFF 2) and decodes
 * them back through toCliPtlActionBit, which throws for any other value, such as 3.
 */
package cc.ralnero.smarthome.protocol.withgateway;

public enum  CliPtlActionBit {
    ON(CliPtlCode.ACTION_BIT_ON),
    OFF(CliPtlCode.ACTION_BIT_OFF),
    OTHER_OFF(CliPtlCode.ACTION_BIT_OTHER_OFF);

    private final int bitCode;
    /**
     * Each enum constant is one shared instance, so setBrightness on ON changes the value that
     * every holder of ON reads. The value starts at 0 because each constant is built with the
     * one-argument constructor.
     */
    private int brightness;// 未设置时为0


    CliPtlActionBit(int bitCode) {
        this.bitCode = bitCode;
    }

    CliPtlActionBit(int bitCode, int brightness) {
        this.bitCode = bitCode;
        this.brightness = brightness;

    }

    /**
     * @return 转换为对应的协议代码
     */
    int toBit() {
        return this.bitCode;
    }

    public int getBrightness(){return brightness;}
    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    /**
     * 根据协议代码返回对应的类型，如果协议代码不存在，则抛出异常
     *
     * @param codeByte 协议的代码
     * @return {@link CliPtlActionBit}枚举类型
     * @throws CliPtlUndefinedCodeException 不存在的协议类型时，抛出
     */
    static CliPtlActionBit toCliPtlActionBit(int codeByte)
            throws CliPtlUndefinedCodeException {
        switch (codeByte) {
            case CliPtlCode.ACTION_BIT_ON:
                return ON;
            case CliPtlCode.ACTION_BIT_OFF:
                return OFF;
            case CliPtlCode.ACTION_BIT_OTHER_OFF:
                return OTHER_OFF;
            default:
                throw new CliPtlUndefinedCodeException("不存在对应的协议类型");
        }
    }
}
