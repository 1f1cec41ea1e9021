// Stand-in for the IndicatorSeekBar library (not served by Maven Central): only what this app calls.
package com.warkiz.widget;

/**
 * What onSeeking reports. The app reads only progress.
 */
public class SeekParams {
    public int progress;

    SeekParams(int progress) {
        this.progress = progress;
    }
}
