/*
 * Handler callback that turns result messages into toasts and listener calls. It branches on
 * msg.what, shows the detail text stored by ResultMessage, reads back the result enum, and fires
 * the matching listener only for SUCCESS and only when one is set.
 */
package cc.ralnero.smarthome.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.tool.ToastHelper;

public class ResultMessageReceiver implements Handler.Callback {

	private UpdateDeviceListResultListener updateDeviceListResultListener;
	private LoginResultListener loginResultListener;

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == ResultMessage.MSG_WHAT_LOCAL) {
			Bundle data = msg.getData();
			String detail = data
					.getString(ResultMessage.BUNDLE_KEY_DETAIL);
			ToastHelper.show(AppContext.getInstace(), detail);
			ResultMessage.LOCAL.UpdateDeivceListResult result = (ResultMessage.LOCAL.UpdateDeivceListResult) data
					.getSerializable(ResultMessage.BUNDLE_KEY_UPDATE_DEVICE_LIST_RESULT);
			// Results other than SUCCESS still get their toast above but trigger no callback.
			if (result == ResultMessage.LOCAL.UpdateDeivceListResult.SUCCESS
					&& updateDeviceListResultListener != null) {
				updateDeviceListResultListener.onUpdateDeviceListSuccessful();
			}
		} else if (msg.what == ResultMessage.MSG_WHAT_REMOTE) {
			Bundle data = msg.getData();
			String detail = data.getString(ResultMessage.BUNDLE_KEY_DETAIL);
			ToastHelper.show(AppContext.getInstace(), detail);
			ResultMessage.REMOTE.LoginResult result = (ResultMessage.REMOTE.LoginResult) data
					.getSerializable(ResultMessage.BUNDLE_KEY_LOGIN_RESULT);
			if (result == ResultMessage.REMOTE.LoginResult.SUCCESS
					&& loginResultListener != null) {
				loginResultListener.onLoginSuccessful();
			}
		}
		// Returns true for every message, including unknown what values, so the Handler's own
		// handleMessage never runs for them.
		return true;
	}

	/**
	 * Replaces any earlier listener and returns this, so the two setters can be chained. Passing
	 * null stops the success callback.
	 */
	public ResultMessageReceiver setLoginResultListener(
			LoginResultListener loginResultListener) {
		this.loginResultListener = loginResultListener;
		return this;
	}

	public ResultMessageReceiver setUpdateDeviceListResultListener(
			UpdateDeviceListResultListener updateDeviceListResultListener) {
		this.updateDeviceListResultListener = updateDeviceListResultListener;
		return this;
	}

}
