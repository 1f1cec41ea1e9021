/*
 * Callback that ResultMessageReceiver runs only when the device list update succeeds.
 */
package cc.ralnero.smarthome.message;

public interface UpdateDeviceListResultListener {
	void onUpdateDeviceListSuccessful();
}
