/*
 * Three audio lines coded 0x10, 0x20 and 0x30, each with a label that toString returns. toByte
 * exposes the code within the package.
 */
package cc.ralnero.smarthome.protocol.withgateway;

/**
 * 音乐三条不同的音频线
 */
public enum CliPtlMusicType {
    Music_Type_One(0x10, "第一"),
    Music_Type_Two(0x20, "第二"),
    Music_Type_Three(0x30, "第三");

    private final int byteCode;
    private final String name;

    CliPtlMusicType(int byteCode, String name) {
        this.byteCode = byteCode;
        this.name = name;
    }

    int toByte() {
        return byteCode;
    }

    @Override
    public String toString() {
        return name;
    }
}
