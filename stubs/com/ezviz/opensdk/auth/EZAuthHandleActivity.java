// Stand-in for the Ezviz open SDK (not served by Maven Central; its cloud service and native
// libraries cannot be had here): only what this app calls.
package com.ezviz.opensdk.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.videogo.openapi.EZOpenSDK;

/**
 * Reports the authorisation when opened: success when EZOpenSDK holds an access token, else
 * failure with code -1. Then it closes.
 */
public class EZAuthHandleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!TextUtils.isEmpty(EZOpenSDK.getInstance().getEZAccessToken().getAccessToken())) {
            onAuthSuccess();
        } else {
            onAuthFail(-1);
        }
        finish();
    }

    public void onAuthSuccess() {
    }

    public void onAuthFail(int error) {
    }
}
