/*
 * Groups result codes with their Chinese hint text for the UI: the broadcast action and extra keys
 * for remote login, plus nested classes per operation. Each nested class turns its int codes into
 * hints with getHint, and for login, codeFrom maps the server's SerLoginResult to a code.
 */
package cc.ralnero.smarthome.result;

import cc.ralnero.smarthome.protocol.withserver.SerLoginResult;

/**
 * 对结果的编码分类
 */
public class Result {
	// -------------------广播----------------------
	// 远程登录成功通知工作界面
	public static final String ACTION_REMOTE_LOGIN_SUCCESS = "cc.ralnero.smarthome.action.ACTION_LOGIN_RESULT";
	public static final String EXTRA_CODE = "cc.ralnero.smarthome.EXTRA_RESULT_CODE";

	static final String MSG_WHAT_LOGIN_RESULT = "";


	public static class updateDeviceList {
		public static final int SUCCESS = 0;
		public static final int EMPTY_LIST = 1;
		public static final int TIMEOUT = 2;
		/**
		 * Any code other than 0, 1 or 2 falls to the generic failure hint; for example, getHint(5)
		 * returns the plain failure text.
		 */
		public static String getHint(int code){
			switch (code) {
				case SUCCESS:
					return "获取智能网关设备列表成功";
				case EMPTY_LIST:
					return "智能网关设备列表为空，请及时配置";
				case TIMEOUT:
					return "获取智能网关设备列表失败,网络超时";
				default:
					return "获取智能网关设备列表失败";
			}
		}
	}

	/**
	 * Login codes start at 1 and reuse the values 1 and 2 from updateDeviceList with different
	 * meanings, so a code must be read with the class it came from.
	 */
	public static class Login {
		public static final int SUCCESS = 1;
		public static final int FAILED = 2;
		public static final int USER_DO_NOT_EXIST = 3;
		public static final int INCORRECT_PASSWORD = 4;
		public static final int ONLINE_USER_AMOUNT_EXCEED_LIMITATION = 5;
		public static final int GATEWAY_DISCONNNECTED_FROM_SERVER = 6;
		public static final int TIMEOUT = 7;

		/**
		 * Each listed server result maps to the code with the same name, and any other constant
		 * falls to TIMEOUT. A null r throws NullPointerException from the switch.
		 */
		public static int codeFrom(SerLoginResult r) {
			switch (r) {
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
				default:
					return TIMEOUT;
			}
		}

		/**
		 * Server outcomes reuse SerLoginResult's own text, so the hint matches the text
		 * distributeMessage sends. Only TIMEOUT and unknown codes have fixed text here.
		 */
		public static String getHint(int code) {
			switch (code) {
				case SUCCESS:
					return SerLoginResult.SUCCESS.toString();
				case FAILED:
					return SerLoginResult.FAILED.toString();
				case USER_DO_NOT_EXIST:
					return SerLoginResult.USER_DO_NOT_EXIST.toString();
				case INCORRECT_PASSWORD:
					return SerLoginResult.INCORRECT_PASSWORD.toString();
				case ONLINE_USER_AMOUNT_EXCEED_LIMITATION:
					return SerLoginResult.ONLINE_USER_AMOUNT_EXCEED_LIMITATION.toString();
				case GATEWAY_DISCONNNECTED_FROM_SERVER:
					return SerLoginResult.GATEWAY_DISCONNNECTED_FROM_SERVER.toString();
				case TIMEOUT:
					return "远程登录失败,网络超时";
				default:
					return "远程登录失败";
			}
		}

	}
}
