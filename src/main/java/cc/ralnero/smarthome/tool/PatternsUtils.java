/*
 * Validates network settings given as text: IP and DNS addresses against Android's IP address
 * pattern, netmasks by octet range and bit layout, and ports by numeric range.
 */
package cc.ralnero.smarthome.tool;

public class PatternsUtils {
    /**
     * Throwing here makes even a reflective instantiation fail, so the class can only be used
     * through its static methods.
     */
    private PatternsUtils() {
        throw new AssertionError();
    }

    public static boolean matchIpAddr(String ip){
        return android.util.Patterns.IP_ADDRESS.matcher(ip).matches();
    }

    public static boolean matchDnsAddr(String ip){
        if (ip.equals("0.0.0.0")) {
            return true;
        }
        return android.util.Patterns.IP_ADDRESS.matcher(ip).matches();
    }

    public static boolean matchNetmask(String value){
        try {
            String[] strArray = value.split("\\.");
            // More than four parts fails here; fewer than four makes strArray[i] throw, and that,
            // like a non-numeric part, ends in the catch returning false.
            if (strArray.length > 4) {
                return false;
            }
            int[] array = new int[4];
            for (int i = 0; i < 4; i++) {
                array[i] = Integer.parseInt(strArray[i]);
                if (array[i] < 0 || array[i] > 255) {
                    return false;
                }
            }
            boolean preIsOne = false;
            for (int j = 3; j >= 0; j--) { //octet
                for (int k = 0; k < 8; k++) { //bit
                    boolean curIsOne = ((array[j] >> k) & 1) == 1;
                    if (preIsOne && !curIsOne) {
                        // illegal mask octet, whose bits from LSB to MSB are 1, 0, 1
                        // because IP bit must be continuous one
                        return false;
                    } else {
                        preIsOne = curIsOne;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Returns the port if it is in 0 to 65535, and -1 for out-of-range, non-numeric or null text;
     * for example, "8080" gives 8080 and "70000" gives -1.
     */
    public static int matchPort(String value){
        int res = -1;
        try {
            res = Integer.valueOf(value);
            if (res < 0 || res > 65535) {
                res = -1;
            }
        }catch (NumberFormatException e){
        }
        return res;
    }
}
