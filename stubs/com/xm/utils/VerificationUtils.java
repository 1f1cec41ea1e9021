// Stand-in for part of the XM NetSdk camera SDK (its Java side is partly missing and its native
// libraries cannot be had here): only what this app calls.
package com.xm.utils;

public class VerificationUtils {
    /**
     * True when str is not empty and has only ASCII digits and letters.
     */
    public static boolean isNumerOrLetter2(String str) {
        return str.matches("[0-9A-Za-z]+");
    }
}
