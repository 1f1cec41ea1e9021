// Stand-in for the Ezviz open SDK demo classes (never published; the SDK itself is not served by
// Maven Central): only what this app calls.
package ezviz.ezopensdk.demo;

import android.app.Application;

import com.videogo.openapi.EZOpenSDK;

public class EzvizOpenSdkInitTool {

    /**
     * Gives the application to EZOpenSDK and SpTool.
     */
    public static void initSdkByDefaultParams(Application application) {
        EZOpenSDK.initLib(application);
        SpTool.init(application);
    }

    /**
     * Default parameters carry no access token yet.
     */
    public static SdkInitParams getDefaultSdkInitParams() {
        return new SdkInitParams();
    }
}
