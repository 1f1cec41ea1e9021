/*
 * Collects the app's shared keys and numeric settings in one place so that senders and receivers
 * of intents, broadcasts and bundles use identical strings. Action names are built from
 * ACTION_PREFIX and extra or bundle keys from APP_PCKG_PREFIX, which puts each key under the app's
 * package name. A set of plain unprefixed keys, a few Chinese display strings and default network,
 * timing and UI numbers sit alongside them. Every member is static, and the private constructor
 * stops the class from being instantiated.
 */
package cc.ralnero.smarthome.tool;

public class Constants {
	/**
	 * The trailing dot separates the prefix from the suffix, so ACTION_LOGOUT becomes
	 * "cc.ralnero.smarthome.action.ACTION_LOGOUT"; without it the two parts would run together.
	 */
	public static final String ACTION_PREFIX = "cc.ralnero.smarthome.action.";
	/**
	 * ACTION_PREFIX extends this prefix with "action.", so action names and extra keys share the
	 * package root but cannot clash: EXTRA_MESSENGER becomes
	 * "cc.ralnero.smarthome.EXTRA_MESSENGER".
	 */
	public static final String APP_PCKG_PREFIX = "cc.ralnero.smarthome.";
	/**
	 * These three actions share the "ACTION_MSG_SERVICE_" stem and differ only in their last word,
	 * which is how the service-state messages are told apart.
	 */
	public static final String ACTION_MSG_SERVICE_STARTING = ACTION_PREFIX
			+ "ACTION_MSG_SERVICE_STARTING";
	public static final String ACTION_MSG_SERVICE_READY = ACTION_PREFIX
			+ "ACTION_MSG_SERVICE_READY";
	public static final String EXTRA_MESSENGER = APP_PCKG_PREFIX
			+ "EXTRA_MESSENGER";
	public static final String ACTION_MSG_SERVICE_QUIT = ACTION_PREFIX
			+ "ACTION_MSG_SERVICE_QUIT";
	public static final String ACTION_LOGOUT = ACTION_PREFIX
			+ "ACTION_LOGOUT";
	public static final String ACTION_BRIGHTNESS = ACTION_PREFIX
			+ "ACTION_BRIGHTNESS";
	public static final String EXTRA_LOCAL_DEVICE_ID = APP_PCKG_PREFIX
			+ "EXTRA_LOCAL_DEVICE_ID";
	public static final String EXTRA_LOCAL_DEVICE_TYPE = APP_PCKG_PREFIX
			+ "EXTRA_LOCAL_DEVICE_TYPE";
	public static final String EXTRA_LOCAL_SCENE_DEVICE_ACTION_LIST=APP_PCKG_PREFIX
			+ "EXTRA_LOCAL_SCENE_DEVICE_ACTION_LIST";
	public static final String EXTRA_LOCAL_DEVICE_LIST_DEVICE_TYPE=APP_PCKG_PREFIX
			+ "EXTRA_LOCAL_DEVICE_LIST_DEVICE_TYPE";
	public static final String EXTRA_LOCAL_AREA_ID = APP_PCKG_PREFIX
			+ "EXTRA_LOCAL_AREA_ID";
	public static final String EXTRA_BRIGHTNESS = APP_PCKG_PREFIX
			+ "EXTRA_BRIGHTNESS";
	public static final String EXTRA_LOCAL_BRIGHTNESS = APP_PCKG_PREFIX
			+ "EXTRA_LOCAL_BRIGHTNESS";
	public static final String EXTRA_LOCAL_DEVICE_ACTION = APP_PCKG_PREFIX
			+ "EXTRA_LOCAL_DEVICE_ACTION";
	/**
	 * The switch-related actions pair a request with its outcome: a list or options request, then
	 * a matching sent, responded or timeout action.
	 */
	public static final String ACTION_SWITCH_ID_LIST = ACTION_PREFIX
			+ "ACTION_SWITCH_ID_LIST";
	public static final String ACTION_SWITCH_OPTIONS = ACTION_PREFIX
			+ "ACTION_SWITCH_OPTIONS";
	public static final String ACTION_SWITCH_LIST_SENT = ACTION_PREFIX
			+ "ACTION_SWITCH_LIST_SENT";
	public static final String ACTION_SWITCH_LIST_TIMEOUT = ACTION_PREFIX
			+ "ACTION_SWITCH_LIST_TIMEOUT";
	public static final String ACTION_SWITCH_OPTIONS_SENT = ACTION_PREFIX
			+ "ACTION_SWITCH_OPTIONS_SENT";
	public static final String ACTION_SWITCH_OPTIONS_RESPONDED = ACTION_PREFIX
			+ "ACTION_SWITCH_OPTIONS_RESPONDED";
	public static final String ACTION_SWITCH_OPTIONS_TIMEOUT = ACTION_PREFIX
			+ "ACTION_SWITCH_OPTIONS_TIMEOUT";
	public static final String ACTION_DEVICE_LIST_UPDATED = ACTION_PREFIX
			+ "ACTION_DEVICE_LIST_UPDATED";
	public static final String ACTION_CAM_DEVICE_DB_CHANGED = ACTION_PREFIX
			+ "ACTION_CAM_DEVICE_DB_CHANGED";
	public static final String ACTION_CAM_CHANNEL_DB_CHANGED = ACTION_PREFIX
			+ "ACTION_CAM_CHANNEL_DB_CHANGED";
	/**
	 * This is user-facing Chinese display text rather than a namespaced key, so editing it changes
	 * what is shown, not how messages are routed.
	 */
	public final static String Empty_Dev_Name = "空位";
	public final static String TOAST_HINT_NOT_SUPPORTED = "暂不支持此功能";
	public final static String EXTRA_SERVICE_LOGIN_MODE = APP_PCKG_PREFIX
			+ "EXTRA_SERVICE_LOGIN_MODE";
	public final static String EXTRA_LOCAL_SWITCH_ID_LIST = APP_PCKG_PREFIX
			+ "EXTRA_LOCAL_SWITCH_ID_LIST";
	public final static String EXTRA_SWITCH_OPTIONS = APP_PCKG_PREFIX
			+ "EXTRA_SWITCH_OPTIONS";
	public final static String EXTRA_LOCAL_SWITCH_ID = APP_PCKG_PREFIX
			+ "EXTRA_LOCAL_SWITCH_ID";
	public final static String ACTION_LOCAL_LOGIN_OK = ACTION_PREFIX
			+ "ACTION_LOCAL_LOGIN_OK";
	public final static String ACTION_REMOTE_LOGIN_OK = ACTION_PREFIX
			+ "ACTION_REMOTE_LOGIN_OK";
	public final static String ACTION_CONFIG_LOCAL_SCENE_OK = ACTION_PREFIX
			+ "ACTION_CONFIG_LOCAL_SCENE_OK";
	public final static String ACTION_CONNECTION_FAILED = ACTION_PREFIX
			+ "ACTION_CONNECTION_FAILED";
	/**
	 * The network error codes are distinct ints starting at 1, so 0 is not one of them.
	 */
	public final static int NETWORK_ERROR_CODE_HOST_NOT_FOUND = 1;
	public final static int NETWORK_ERROR_CODE_SOCKET_DISCONNECTED = 2;
	public final static int NETWORK_ERROR_CODE_HEARTBEAT_TIMEOUT=3;
	public final static String ACTION_LOGIN_RESULT = ACTION_PREFIX
			+ "ACTION_LOGIN_RESULT";
	public final static String BUNDLE_KEY_LOGIN_RESULT = APP_PCKG_PREFIX
			+ "BUNDLE_KEY_LOGIN_RESULT";
	public final static String BUNDLE_KEY_UPDATE_DEVICE_LIST_RESULT = APP_PCKG_PREFIX
			+ "BUNDLE_KEY_UPDATE_DEVICE_LIST_RESULT";
	public final static String BUNDLE_KEY_DETAIL = APP_PCKG_PREFIX
			+ "BUNDLE_KEY_DETAIL";
	public static final String EXTRA_IF_CONNECT_TO_SERVER = APP_PCKG_PREFIX
			+ "EXTRA_IF_CONNECT_TO_SERVER";
	/**
	 * The default number of lights for each area is 4.
	 */
	public static final int LIGHT_PER_AREA_DEFAULT_COUNTS = 4;
	/**
	 * The double literal 0.2 is cast to float, which gives the same value as writing 0.2f.
	 */
	public final static float EMPTY_ALPHA = (float) 0.2;
	/**
	 * This is the default remote server host; the remote port (8080) and the local port (8081)
	 * differ, so the two connection modes do not share a default port.
	 */
	public static final String DEFAULT_REMOTE_SERVER_IP = "203.0.113.38";
	public static final int DEFAULT_REMOTE_SERVER_PORT = 8080;
	public static final int DEFAULT_LOCAL_SERVER_PORT = 8081;
	public static final String EXTRA_SERVER_IP = APP_PCKG_PREFIX
			+ "EXTRA_SERVER_IP";
	public static final String EXTRA_SERVER_PORT = APP_PCKG_PREFIX
			+ "EXTRA_SERVER_PORT";
	public static final String EXTRA_LOCAL_SCENE_STATE = APP_PCKG_PREFIX
			+ "EXTRA_LOCAL_SCENE_STATE";
	public static final String EXTRA_LOCAL_SCENE_ID = APP_PCKG_PREFIX
			+ "EXTRA_LOCAL_SCENE_ID";
	public static final String EXTRA_LOCAL_SCENE_SWITCH_ID = APP_PCKG_PREFIX
			+ "EXTRA_LOCAL_SCENE_SWITCH_ID";
	public static final String EXTRA_LOCAL_SCENE_TYPE = APP_PCKG_PREFIX
			+ "EXTRA_LOCAL_SCENE_TYPE";
	public static final String EXTRA_LOCAL_SCENE_TIME = APP_PCKG_PREFIX
			+ "EXTRA_LOCAL_SCENE_TIME";
	public static final String EXTRA_LOCAL_LOCK_ACTION = APP_PCKG_PREFIX
			+ "EXTRA_LOCAL_LOCK_ACTION";
	public static final String ACTION_LOCAL_SCENE_CONFIG = ACTION_PREFIX
			+ "ACTION_LOCAL_SCENE_CONFIG";
	public static final String ACTION_LOCAL_GATEWAY_NOT_FOUND = ACTION_PREFIX
			+ "ACTION_LOCAL_GATEWAY_NOT_FOUND";
	public static final String EXTRA_LOCAL_SCENE_CODE = APP_PCKG_PREFIX
			+ "EXTRA_LOCAL_SCENE_CODE";
	public static final String EXTRA_LOCAL_SCENE_CONFIG = APP_PCKG_PREFIX
			+ "EXTRA_LOCAL_SCENE_CONFIG";
	/**
	 * Multiply milliseconds by this to get nanoseconds, for example 5 ms × 1,000,000 = 5,000,000
	 * ns. Because the constant is a long, an int millisecond value is promoted before multiplying,
	 * so 3000 ms gives 3,000,000,000 without passing the int limit of 2,147,483,647.
	 */
	public static final long MILL_TO_NANO=1000000L;
	public static final int MSG_WHAT_PROTOCOL_MESSAGE_RESULT=1;
	public static final int MSG_TYPE_USER_REGISTERATION_INFO=0;
	public static final String EXTRA_MESSAGE_TYPE=APP_PCKG_PREFIX
			+"EXTRA_MESSAGE_TYPE";
	public static final String EXTRA_ACCOUNT_INFO=APP_PCKG_PREFIX
			+"EXTRA_ACCOUNT_INFO";
	public static final String EXTRA_USER_INFO=APP_PCKG_PREFIX+"EXTRA_USER_INFO";
	/**
	 * These three values, 0, 1 and 2, tell no message, a local message and a remote message apart,
	 * so each needs a different number.
	 */
	public static final int MESSAGE_TYPE_NONE=0;
	public static final int MESSAGE_TYPE_LOCAL=1;
	public static final int MESSAGE_TYPE_REMOTE=2;
	public static final String EXTRA_REMOTE_LOGIN_RESULT=APP_PCKG_PREFIX
			+ "EXTRA_REMOTE_LOGIN_RESULT";
	public static final String EXTRA_REMOTE_LOGIN_ACCOUNT_INFO=APP_PCKG_PREFIX
			+"EXTRA_REMOTE_LOGIN_ACCOUNT_INFO";
	public static final String EXTRA_REMOTE_REGISTER_INFO=APP_PCKG_PREFIX
			+"EXTRA_REMOTE_REGISTER_INFO";
	public static final String EXTRA_REMOTE_REGISTER_MOD_INFO=APP_PCKG_PREFIX
			+"EXTRA_REMOTE_REGISTER_MOD_INFO";
	public static final String EXTRA_REMOTE_PASSWORD_MOD_INFO=APP_PCKG_PREFIX
			+"EXTRA_REMOTE_PASSWORD_MOD_INFO";
	public static final String EXTRA_REMOTE_REGISTER_NEW_PASSWORD=APP_PCKG_PREFIX
			+"EXTRA_REMOTE_REGISTER_NEW_PASSWORD";
	public static final String EXTRA_REMOTE_REGISTER_OLD_PASSWORD=APP_PCKG_PREFIX
			+"EXTRA_REMOTE_REGISTER_OLD_PASSWORD";
	public static final String EXTRA_REMOTE_REGISTER_USERNAME=APP_PCKG_PREFIX
			+"EXTRA_REMOTE_REGISTER_USERNAME";
	public static final String EXTRA_REMOTE_OPERATE_TYPE=APP_PCKG_PREFIX
			+"EXTRA_REMOTE_OPERATE_TYPE";
	public static final String EXTRA_RESULT_CODE=APP_PCKG_PREFIX
			+"EXTRA_RESULT_CODE";
	public static final String EXTRA_CONTEXT=APP_PCKG_PREFIX+"EXTRA_CONTEXT";
	public static final String ACTION_SCENE_CREATE = ACTION_PREFIX
            + "ACTION_SCENE_CREATE";
    public static final String ACTION_SCENE_MODIFY = ACTION_PREFIX
            + "ACTION_SCENE_MODIFY";
	public static final String EXTRA_AREA_LAYOUT_SET=APP_PCKG_PREFIX+"EXTRA_AREA_LAYOUT_SET";
	public static final String EXTRA_ISWIRELESS=APP_PCKG_PREFIX+"EXTRA_ISWIRELESS";
	public static final String EXTRA_TYPE=APP_PCKG_PREFIX+"EXTRA_TYPE";
	/**
	 * Unlike the keys above, these keys carry no package prefix, so each one is exactly its own
	 * text, such as "SCENE_DATA".
	 */
	public static final String SCENE_DATA = "SCENE_DATA";
	public static final String SCENE_BEAN = "SCENE_BEAN";
	public static final String SCENE_NAME = "SCENE_NAME";
	public static final String SCENE_CODE = "SCENE_CODE";
	public static final String SCENE_MODEL = "SCENE_MODEL";
	public static final String SCENE_TIME_OPEN = "SCENE_TIME_OPEN";
	public static final String SCENE_AREA = "SCENE_AREA";
	public static final String SCENE_REPLAY = "SCENE_REPLAY";
	public static final String IO_SETTING_DATA = "IO_SETTING_DATA";
	public static final String SCENE_RUNTIME = "SCENE_RUNTIME";
	public static final String SCENE_TRIGGER_CONFIG = "SCENE_TRIGGER_CONFIG";
	public static final String AREA_DATA = "AREA_DATA";
	public static final String AREA_GROUP_DATA = "AREA_GROUP_DATA";
	public static final String AREA_NAME = "AREA_NAME";
	public static final String AREA_ID = "AREA_ID";
	public static final String AREA_IDS = "AREA_IDS";
	public final static String EXTRA_AREA_NAME = APP_PCKG_PREFIX + "EXTRA_AREA_NAME";
	/**
	 * Scene ids start at 1.
	 */
	public final static int SCENE_INIT_ID = 1;
	public final static String EXTRA_WHICH_FRAGMENT = APP_PCKG_PREFIX + "EXTRA_WHICH_FRAGMENT";
	public final static String EXTRA_URL = APP_PCKG_PREFIX + "EXTRA_URL";
	public final static String EXTRA_SCENE_CONFIG_MODE = APP_PCKG_PREFIX + "EXTRA_SCENE_CONFIG_MODE";
	public final static String EXTRA_HINT = APP_PCKG_PREFIX + "EXTRA_HINT";
	
	/**
	 * A private constructor means the class cannot be instantiated and its constants are reached
	 * only statically.
	 */
	private Constants(){
		
	};
}
