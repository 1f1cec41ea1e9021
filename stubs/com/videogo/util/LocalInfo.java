// Stand-in for the Ezviz open SDK (not served by Maven Central; its cloud service and native
// libraries cannot be had here): only what this app calls.
package com.videogo.util;

/**
 * The app replaces mPackageName by reflection; nothing here reads it.
 */
public class LocalInfo {

    private static LocalInfo instance;
    private String mPackageName;

    public static synchronized LocalInfo getInstance() {
        if (instance == null) {
            instance = new LocalInfo();
        }
        return instance;
    }
}
