/*
 * Callback that ResultMessageReceiver runs only when a remote login succeeds.
 */
package cc.ralnero.smarthome.message;

public interface LoginResultListener {
	void onLoginSuccessful();
}
