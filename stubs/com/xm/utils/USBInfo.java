// Stand-in for part of the XM NetSdk camera SDK (its Java side is partly missing and its native
// libraries cannot be had here): only what this app calls.
package com.xm.utils;

/**
 * A mounted disk: its path and its total and free size in bytes.
 */
public class USBInfo {
    private String path;
    private float allsize;
    private float sursize;

    public void setPath(String path) {
        this.path = path;
    }

    public void setAllsize(float allsize) {
        this.allsize = allsize;
    }

    public void setSursize(float sursize) {
        this.sursize = sursize;
    }
}
