// Stand-in for the Ezviz open SDK demo classes (never published; the SDK itself is not served by
// Maven Central): only what this app calls.
package ezviz.ezopensdk.demo;

/**
 * The app stores toString() and reads it back as the access token
 * (MonitorChoiceActivity.getAccesstoken), so toString() is the token itself.
 */
public class SdkInitParams {

    public String accessToken;

    @Override
    public String toString() {
        return accessToken;
    }
}
