// Stand-in for the MNProgressHUD library (not served by Maven Central): only what this app calls.
package com.maning.mndialoglibrary.listeners;

/**
 * Told when the progress dialog has closed.
 */
public interface OnDialogDismissListener {
    void onDismiss();
}
