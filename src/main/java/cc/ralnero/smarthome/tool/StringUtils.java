package cc.ralnero.smarthome.tool;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class StringUtils {

    /**
     * Example: repeat("0", 3) gives "000". A count of 0 or less gives "".
     */
    public static String repeat(String s, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * The EventTime of cloud requests: the current UTC time, e.g. "2019-03-01T08:05:09.123Z".
     */
    public static String currentDateStr() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Etc/GMT+0"));
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * The low byte as two hex digits, e.g. 10 gives "0A".
     */
    public static String intToHex(int n) {
        return String.format("%02X", n & 0xFF);
    }

    /**
     * Decodes a string of hex digit pairs as UTF-8 text, e.g. "E6AD8C" gives "歌".
     */
    public static String hexStr2Str(String hexStr) {
        int len = hexStr.length() / 2;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }
}
