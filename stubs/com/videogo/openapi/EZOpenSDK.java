// Stand-in for the Ezviz open SDK (not served by Maven Central; its cloud service and native
// libraries cannot be had here): only what this app calls.
package com.videogo.openapi;

import android.app.Application;
import android.content.Intent;

import com.videogo.openapi.bean.EZAccessToken;

/**
 * Keeps the access token in memory. openLoginPage opens the stand-in sign-in page
 * (EZSignInActivity), which sets a token and sends "com.videogo.action.OAUTH_SUCCESS_ACTION".
 * initLib must have run (EzvizOpenSdkInitTool.initSdkByDefaultParams does it).
 */
public class EZOpenSDK {

    private static EZOpenSDK instance;
    private static Application application;
    private String accessToken;

    public static void initLib(Application app) {
        application = app;
    }

    public static synchronized EZOpenSDK getInstance() {
        if (instance == null) {
            instance = new EZOpenSDK();
        }
        return instance;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public EZAccessToken getEZAccessToken() {
        return new EZAccessToken(accessToken);
    }

    public void openLoginPage() {
        Intent intent = new Intent(application, EZSignInActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }
}
