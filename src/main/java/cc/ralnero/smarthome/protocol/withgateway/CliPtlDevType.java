/*
 * Lists the device types known to the gateway protocol, each paired with its numeric code from
 * CliPtlCode and a Chinese label that toString returns. toByte encodes a type for a frame, and
 * toCliPtlDevType decodes a received code. The twenty codes are all distinct and each one has a
 * case, so decoding an encoded type always returns the same type.
 */
package cc.ralnero.smarthome.protocol.withgateway;

public enum CliPtlDevType {
    OTHER(CliPtlCode.DEVICE_TYPE_NON_HOUSEHOLD, "其他"), SCENE(
            CliPtlCode.DEVICE_TYPE_SCENE, "场景"), LIGHT(CliPtlCode.DEVICE_TYPE_LIGHT,
            "灯光"), CURTAIN(CliPtlCode.DEVICE_TYPE_CURTAIN, "窗帘"), SOCKET(
            CliPtlCode.DEVICE_TYPE_SOCKET, "开关(插座)"), COMBO_1(
            CliPtlCode.DEVICE_TYPE_COMBO_1, "4灯光+8场景"), DIMMABLE_LIGHT(
            CliPtlCode.DEVICE_TYPE_DIMMABLE_LIGHT, "调光灯"),
    DOUBLE_DIMMING(CliPtlCode.DEVICE_TYPE_DOUBLE_DIMMING, "双路调光"), COMBO_2(
            CliPtlCode.DEVICE_TYPE_COMBO_2, "床头4场景"),

    VEN(CliPtlCode.DEVICE_TYPE_VEN, "新风机"),
    AIR(CliPtlCode.DEVICE_TYPE_AIR, "空调"),
    MUSIC(CliPtlCode.DEVICE_TYPE_MUSIC, "背景音乐"),
    WINDOW(CliPtlCode.DEVICE_TYPE_WINDOW, "窗帘电机"),
    /**
     * Declaration order does not follow code order: DOOR (13) comes after WINDOW (21), so
     * ordinal() and the order of values() do not match the protocol codes.
     */
    DOOR(CliPtlCode.DEVICE_TYPE_DOOR, "门锁"), EXISTENCE(
            CliPtlCode.DEVICE_TYPE_EXISTENCE, "存在感应器"), LANDING(
            CliPtlCode.DEVICE_TYPE_LAND, "落地开关"), PHOTOSENSITIVE(
            CliPtlCode.DEVICE_TYPE_PHOTOSENSITIVE, "光敏"), PROTOCOL_CONVERTER(
            CliPtlCode.DEVICE_TYPE_PROTOCOL_CONVERTER, "协议转换器（Zigbee模块）"),
            CPM(
            CliPtlCode.DEVICE_TYPE_CPM, "485协议模块"), GATEWAY(
            CliPtlCode.DEVICE_TYPE_GATEWAY, "网关"), ;

    private final int byteCode;
    private final String name;

    CliPtlDevType(int byteCode, String name) {
        this.byteCode = byteCode;
        this.name = name;
    }

    /**
     * @return 转换为对应的协议代码
     */
    public int toByte() {
        return this.byteCode;
    }

    /**
     * 根据协议代码返回对应的类型，如果协议代码不存在，则抛出异常
     *
     * @param codeByte 协议的代码
     * @return {@link CliPtlDevType}枚举类型
     * @throws CliPtlUndefinedCodeException 不存在的协议类型时，抛出
     */
    static CliPtlDevType toCliPtlDevType(int codeByte)
            throws CliPtlUndefinedCodeException {
        // Codes between the listed ones, such as 9, 14 or 160, throw. Decoding 161 gives EXISTENCE
        // and 255 gives GATEWAY. A new constant needs its own case here, or its code will not
        // decode.
        switch (codeByte) {
            case CliPtlCode.DEVICE_TYPE_NON_HOUSEHOLD:
                return OTHER;
            case CliPtlCode.DEVICE_TYPE_SCENE:
                return SCENE;
            case CliPtlCode.DEVICE_TYPE_LIGHT:
                return LIGHT;
            case CliPtlCode.DEVICE_TYPE_CURTAIN:
                return CURTAIN;
            case CliPtlCode.DEVICE_TYPE_SOCKET:
                return SOCKET;
            case CliPtlCode.DEVICE_TYPE_COMBO_1:
                return COMBO_1;
            case CliPtlCode.DEVICE_TYPE_DOUBLE_DIMMING:
                return DOUBLE_DIMMING;
            case CliPtlCode.DEVICE_TYPE_DIMMABLE_LIGHT:
                return DIMMABLE_LIGHT;
            case CliPtlCode.DEVICE_TYPE_COMBO_2:
                return COMBO_2;
            case CliPtlCode.DEVICE_TYPE_VEN:
                return VEN;
            case CliPtlCode.DEVICE_TYPE_AIR:
                return AIR;
            case CliPtlCode.DEVICE_TYPE_MUSIC:
                return MUSIC;
            case CliPtlCode.DEVICE_TYPE_WINDOW:
                return WINDOW;
            case CliPtlCode.DEVICE_TYPE_DOOR:
                return DOOR;
            case CliPtlCode.DEVICE_TYPE_EXISTENCE:
                return EXISTENCE;
            case CliPtlCode.DEVICE_TYPE_PHOTOSENSITIVE:
                return PHOTOSENSITIVE;
            case CliPtlCode.DEVICE_TYPE_CPM:
                return CPM;
            case CliPtlCode.DEVICE_TYPE_PROTOCOL_CONVERTER:
                return PROTOCOL_CONVERTER;
            case CliPtlCode.DEVICE_TYPE_LAND:
                return LANDING;
            case CliPtlCode.DEVICE_TYPE_GATEWAY:
                return GATEWAY;
            default:
                throw new CliPtlUndefinedCodeException("不存在对应的设备类型");
        }
    }

    /**
     * Returns the Chinese label, so string concatenation and logging show the label. name() still
     * returns the constant name.
     */
    @Override
    public String toString() {
        return this.name;
    }
}
