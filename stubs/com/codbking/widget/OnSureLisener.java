// Stand-in for the PickTime library (not served by Maven Central): only what this app calls.
package com.codbking.widget;

import java.util.Date;

/**
 * Told the picked time when the confirm button is pressed.
 */
public interface OnSureLisener {
    void onSure(Date date);
}
