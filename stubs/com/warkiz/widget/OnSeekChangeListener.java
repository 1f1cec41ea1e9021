// Stand-in for the IndicatorSeekBar library (not served by Maven Central): only what this app calls.
package com.warkiz.widget;

/**
 * Called while the user drags an IndicatorSeekBar: start, each progress change, then stop.
 */
public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
