/*
 * Packs a brightness percentage and a fade direction into one byte and unpacks it. encode puts the
 * brightness in the low seven bits and sets bit 7 when fading out, and decode reverses this.
 */
package cc.ralnero.smarthome.protocol.withgateway;

import java.io.Serializable;

/**
 * 调光灯属性:亮度
 */
public class CliPtlBrightness implements Serializable {
    private static final long serialVersionUID = 1L;
    private int brightness;// 亮度百分比,需小于128
    private boolean isFadingIn;// 是否渐入(亮起),另一个为渐出(熄灭)

    public CliPtlBrightness(int brightness, boolean isFadingIn) {
        super();
        this.brightness = brightness;
        this.isFadingIn = isFadingIn;
    }

    int encode() {
        // Masking keeps only seven bits. Brightness 50 fading out encodes to 0x32 | 0x80 = 0xB2,
        // and decode(0xB2) gives back 50 with isFadingIn false. A brightness of 200 wraps to 72.
        int byteCode = brightness & 0x7f;
        if (!isFadingIn)
            byteCode |= 0x80;
        return byteCode;
    }

    static CliPtlBrightness decode(int byteCode) {
        int brightness = byteCode & 0x7f;
        boolean isFadingIn;
        if ((byteCode & 0x80) == 0)
            isFadingIn = true;
        else
            isFadingIn = false;
        return new CliPtlBrightness(brightness, isFadingIn);
    }

    public int getBrightness() {
        return brightness;
    }

    public boolean isFadingIn() {
        return isFadingIn;
    }

}
