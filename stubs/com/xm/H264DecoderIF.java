// Stand-in for part of the XM NetSdk camera SDK (its Java side is partly missing and its native
// libraries cannot be had here): only what this app calls. These are entry points of the
// vendor's native H.264 decoder; no library is loaded for them, so a call throws
// UnsatisfiedLinkError.
package com.xm;

public class H264DecoderIF {
    public static native int OpenDecoder(int type, int width, int height, int channel);

    public static native int CloseDecoder(int type);

    /**
     * Decodes one NAL unit of channel into pixels and returns a value above 0 with the picture
     * size in width[0] and height[0] when a picture came out.
     */
    public static native int DecodeNalRGB556(int channel, byte[] nal, int nalLen, byte[] pixels, int[] width, int[] height);
}
