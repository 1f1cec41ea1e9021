/*
 * Builds android.os.Message objects that report local device-list updates and remote login
 * outcomes to a handler. Each builder sets what to 11 for local or 10 for remote, and fills a
 * Bundle with the result enum, serialized, plus its Chinese detail text. The keys are
 * package-private so that ResultMessageReceiver can read them back.
 */
package cc.ralnero.smarthome.message;

import android.os.Bundle;
import android.os.Message;

import cc.ralnero.smarthome.protocol.withserver.SerLoginResult;

public class ResultMessage {

	public static final int MSG_WHAT_REMOTE = 10;
	public static final int MSG_WHAT_LOCAL = 11;
	static final String BUNDLE_KEY_LOGIN_RESULT = "cc.ralnero.smarthome.BUNDLE_KEY_LOGIN_RESULT";
	static final String BUNDLE_KEY_DETAIL = "cc.ralnero.smarthome.BUNDLE_KEY_DETAIL";
	static final String BUNDLE_KEY_UPDATE_DEVICE_LIST_RESULT = "cc.ralnero.smarthome.BUNDLE_KEY_UPDATE_DEVICE_LIST_RESULT";

	public static class LOCAL {
		private static final int MSG_WHAT = ResultMessage.MSG_WHAT_LOCAL;

		public enum UpdateDeivceListResult {
			SUCCESS("获取智能网关设备列表成功"), EMPTY_LIST("智能网关设备列表为空，请及时配置"), TIMEOUT(
					"获取智能网关设备列表失败，网络超时");

			private UpdateDeivceListResult(String detail) {
				this.detail = detail;
			}

			/**
			 * Private, yet reachable from updateDeviceListResult because both are nested in
			 * ResultMessage.
			 */
			private String getDetail() {
				return this.detail;
			}

			private final String detail;
		}

		public static Message updateDeviceListResult(
				UpdateDeivceListResult result) {
			// Message.obtain reuses a pooled message when one is available instead of allocating a
			// new one.
			Message msg = Message.obtain();
			msg.what = MSG_WHAT;
			Bundle data = new Bundle();
			data.putSerializable(BUNDLE_KEY_UPDATE_DEVICE_LIST_RESULT, result);
			data.putString(BUNDLE_KEY_DETAIL, result.getDetail());
			msg.setData(data);
			return msg;
		}
	}

	public static class REMOTE {
		private static final int MSG_WHAT = ResultMessage.MSG_WHAT_REMOTE;

		public enum LoginResult {
			SUCCESS("远程登录成功"), FAILED("远程登录失败"), USER_DO_NOT_EXIST(
					"远程登录失败,用户名不存在"), INCORRECT_PASSWORD("远程登录失败，密码不正确"), ONLINE_USER_AMOUNT_EXCEED_LIMITATION(
					"远程登录失败,超过最大在线用户数限制"), GATEWAY_DISCONNNECTED_FROM_SERVER(
					"远程登录失败,网关与服务器无连接"), TIMEOUT("远程登录失败,网络超时"), UNKNOWN(
					"远程登录失败,未知错误");

			private LoginResult(String detail) {
				this.detail = detail;
			}

			/**
			 * Maps the server's SerLoginResult onto this enum by constant name. Any constant not
			 * listed, such as TIMEOUT, falls to UNKNOWN, so a TIMEOUT from the server is shown as
			 * an unknown error.
			 */
			public static LoginResult from(SerLoginResult result) {
				// DO NOT change switch... case... to enhanced for loop
				switch (result) {
				case SUCCESS:
					return SUCCESS;
				case FAILED:
					return FAILED;
				case USER_DO_NOT_EXIST:
					return USER_DO_NOT_EXIST;
				case INCORRECT_PASSWORD:
					return INCORRECT_PASSWORD;
				case ONLINE_USER_AMOUNT_EXCEED_LIMITATION:
					return ONLINE_USER_AMOUNT_EXCEED_LIMITATION;
				case GATEWAY_DISCONNNECTED_FROM_SERVER:
					return GATEWAY_DISCONNNECTED_FROM_SERVER;
				default: // TIMEOUT is not dealt here
					return UNKNOWN;
				}
			}

			private String getDetail() {
				return this.detail;
			}

			private final String detail;
		}

		public static Message loginResult(LoginResult result) {
			Message msg = Message.obtain();
			msg.what = MSG_WHAT;
			Bundle data = new Bundle();
			// The receiver compares this serialized constant against SUCCESS, while the detail
			// string put below is what it displays.
			data.putSerializable(BUNDLE_KEY_LOGIN_RESULT, result);
			data.putString(BUNDLE_KEY_DETAIL, result.getDetail());
			msg.setData(data);
			return msg;
		}
	}

}
