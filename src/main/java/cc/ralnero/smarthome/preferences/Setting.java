/*
 * Keeps the app's settings in one private SharedPreferences file opened through the application
 * context. Each setter opens an editor, writes its key or keys, and returns the result of a
 * synchronous commit. Each getter reads one key and falls back to a fixed or caller-given default
 * when the key is absent. Per-user values are stored under a key prefix followed by the username,
 * so getRememberedUserNameSet rebuilds the list of users by scanning every key in the file.
 * isNewVersionAvaiable compares the stored version code with that of the running app.
 */
package cc.ralnero.smarthome.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import cc.ralnero.smarthome.AppContext;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Setting {

	private static final String PREFS_NAME = "cc.ralnero.smarthome.PREFS_FILE_NAME";
	private static final String PREFS_KEY_REMOTE_SERVER_IP = "PREFS_KEY_REMOTE_SERVER_IP";
	private static final String PREFS_KEY_REMOTE_SERVER_PORT = "PREFS_KEY_REMOTE_SERVER_PORT";
	private static final String PREFS_KEY_AUTO_REMOTE_LOGIN_PREIFX = "PREFS_KEY_AUTO_REMOTE_LOGIN_PREIFX";
	private static final String PREFS_KEY_NEW_VERSION_CODE = "PREFS_KEY_NEW_VERSION_CODE";
	private static final String PREFS_KEY_LAST_VERSION_CHECK_TIME = "PREFS_KEY_LAST_VERSION_CHECK_TIME";
	private static final String PREFS_KEY_REMEMBERED_USERNAME_PREFIX = "PREFS_KEY_REMEMBERED_USERNAME_PREFIX";
	private static final String PREFS_KEY_REMEMBERED_PASSWORD_PREFIX = "PREFS_KEY_REMEMBERED_PASSWORD_PREFIX";
	private static final String PREFS_KEY_LAST_USERNAME = "PREFS_KEY_LAST_USERNAME";
	private static final String PREFS_KEY_USERNAME_WHICH_NEED_REMEMBER_PASSWORD = "PREFS_KEY_USERNAME_WHICH_NEED_REMEMBER_PASSWORD";
	private static final String PREFS_KEY_REMOTE_GATEWAY_ID = "PREFS_KEY_REMOTE_GATEWAY_ID";
	private static final String PREFS_KEY_VIBRATE_STATUS = "PREFS_KEY_VIBRATE_STATUS";
	private static final String PREFS_KEY_SOUND_STATUS = "PREFS_KEY_SOUND_STATUS";
	private static final String PREFS_KEY_PUSH_STATUS = "PREFS_KEY_PUSH_STATUS";
	private static final String PREFS_KEY_DIMMING_STATUS = "PREFS_KEY_DIMMING_STATUS";
	private static final String PREFS_KEY_SPAN_COUNT = "PREFS_KEY_SPAN_COUNT";
	private static final String PREFS_KEY_ROW_COUNT = "PREFS_KEY_ROW_COUNT";
	private static final String PREFS_KEY_VERSION_INFO_URL = "PREFS_KEY_VERSION_INFO_URL";
	private static final String PREFS_KEY_GATEWAY_SEARCH_ADDRESS = "PREFS_KEY_GATEWAY_SEARCH_ADDRESS";
	private static final String PREFS_KEY_PASSWORD_RECOVERY_URL = "PREFS_KEY_PASSWORD_RECOVERY_URL";
	private static final String PREFS_KEY_GATEWAY_SETUP_ADDRESS = "PREFS_KEY_GATEWAY_SETUP_ADDRESS";
	
	/**
	 * Every accessor calls this afresh instead of caching it; Android hands back the same
	 * SharedPreferences instance for the same name within a process, so all methods here see each
	 * other's committed writes.
	 */
	public static SharedPreferences getSharedPreferences() {
		return AppContext.getInstace().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	public static boolean setRemoteServerIpAddress(String ip) {
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREFS_KEY_REMOTE_SERVER_IP, ip);
		// commit writes to disk before returning and reports false if the write failed; the same
		// pattern ends every setter below.
		return editor.commit();
	}
	
	public static String getRemoteServerIpAddress() {
		// Returns the empty string, not null, when no address has been stored, so callers test for
		// emptiness.
		return getSharedPreferences().getString(PREFS_KEY_REMOTE_SERVER_IP, "");
	}
	
	public static int getRemoteServerPort() {
		// -1 marks a port that was never set, since it lies outside the valid port range.
		return getSharedPreferences().getInt(PREFS_KEY_REMOTE_SERVER_PORT, -1);
	}
	
	public static boolean setRemoteServerPort(int port) {
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PREFS_KEY_REMOTE_SERVER_PORT, port);
		return editor.commit();
	}
	
	public static boolean setAutoRemoteLoginEnabled(String username, boolean enabled) {
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		// The key is the prefix joined directly to the username, e.g. "alice" gives
		// PREFS_KEY_AUTO_REMOTE_LOGIN_PREIFXalice; a null username becomes the text "null" under
		// Java string concatenation.
		editor.putBoolean(PREFS_KEY_AUTO_REMOTE_LOGIN_PREIFX + username, enabled);
		return editor.commit();
	}
	
	public static boolean isAutoRemoteLoginEnabled(String username) {
		return getSharedPreferences().getBoolean(PREFS_KEY_AUTO_REMOTE_LOGIN_PREIFX + username, false);
	}
	
	public static int getNewVersionCode() {
		return getSharedPreferences().getInt(PREFS_KEY_NEW_VERSION_CODE, 0);
	}
	
	public static boolean setNewVersionCode(int code) {
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PREFS_KEY_NEW_VERSION_CODE, code);
		return editor.commit();
	}
	
	public static boolean isNewVersionAvaiable() {
		// The check is strictly greater than: a stored 12 against a running 11 gives true, and
		// equal codes give false; with nothing stored the stored side reads 0.
		return getNewVersionCode() > AppContext.getInstace().getVersionCode();
		
	}
	
	public static boolean setLastVersionCheckTime(long t) {
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(PREFS_KEY_LAST_VERSION_CHECK_TIME, t);
		return editor.commit();
	}
	
	public static long getLastVersionCheckTime() {
		// 0 means no check time has been recorded yet.
		return getSharedPreferences().getLong(PREFS_KEY_LAST_VERSION_CHECK_TIME, 0);
	}
	
	/**
	 * Walks every key in the file and returns a new set each call, so callers may change it
	 * freely; with no matching keys it is empty.
	 */
	public static Set<String> getRememberedUserNameSet() {
		Set<String> usernameSet = new HashSet<String>();
		Map<String, ?> map = getSharedPreferences().getAll();
		Set<String> keySet = map.keySet();
		Iterator<String> iter = keySet.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			// The length test skips a key that is exactly the prefix, which a name added with an
			// empty username would produce. Password keys use a different prefix and never match
			// here.
			if (key.startsWith(PREFS_KEY_REMEMBERED_USERNAME_PREFIX) && key.length() != PREFS_KEY_REMEMBERED_USERNAME_PREFIX.length()) {
				// Strips the prefix, e.g. PREFS_KEY_REMEMBERED_USERNAME_PREFIXbob yields "bob".
				String username = key.substring(PREFS_KEY_REMEMBERED_USERNAME_PREFIX.length());
				usernameSet.add(username);
			}
		}
		
		return usernameSet;
	}
	
		
	/**
	 * One commit stores the remember-password flag as the value of the per-user key and records
	 * the name as the last user. The name then shows up in getRememberedUserNameSet whether the
	 * flag is true or false, since that method looks only at keys.
	 */
	public static boolean addRememberedUserName(String username, boolean rememberPassword) {
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREFS_KEY_REMEMBERED_USERNAME_PREFIX + username, rememberPassword);
		editor.putString(PREFS_KEY_LAST_USERNAME, username);
		return editor.commit();
	}
	
	public static boolean isPasswordShouldBeRemembered(String username) {
		// Reads the flag that addRememberedUserName wrote; a name that was never added gives
		// false.
		return getSharedPreferences().getBoolean(PREFS_KEY_REMEMBERED_USERNAME_PREFIX + username, false);
	}
	
	public static boolean setRememberedPassword(String username, String password) {
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		// The separate prefix keeps these entries out of getRememberedUserNameSet.
		editor.putString(PREFS_KEY_REMEMBERED_PASSWORD_PREFIX + username, password);
		return editor.commit();
	}
	
	
	public static String getRememberedPassword(String username) {
		// null when no password was stored for this name.
		return getSharedPreferences().getString(PREFS_KEY_REMEMBERED_PASSWORD_PREFIX + username, null);
	}
	
	public static String getLastUserName() {
		// null until addRememberedUserName has run at least once.
		return getSharedPreferences().getString(PREFS_KEY_LAST_USERNAME, null);
	}
	
	public static boolean setUsernameWhichNeedRememberPassword(String username) {
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREFS_KEY_USERNAME_WHICH_NEED_REMEMBER_PASSWORD, username);
		return editor.commit();
	}
	
	public static String getUsernameWhichNeedRememberPassword() {
		return getSharedPreferences().getString(PREFS_KEY_USERNAME_WHICH_NEED_REMEMBER_PASSWORD, null);
	}
	
	public static boolean setRemoteGatewayId(String id) {
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREFS_KEY_REMOTE_GATEWAY_ID, id);
		return editor.commit();
	}
	
	public static String getRemoteGatewayId() {
		return getSharedPreferences().getString(PREFS_KEY_REMOTE_GATEWAY_ID, null);
	}
	
	public static boolean setVibrateStatus(boolean status) {
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREFS_KEY_VIBRATE_STATUS, status);
		return editor.commit();
	}
	
	public static boolean getVibrateStatus() {
		return getSharedPreferences().getBoolean(PREFS_KEY_VIBRATE_STATUS, false);
	}
	
	public static boolean setSoundStatus(boolean status) {
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREFS_KEY_SOUND_STATUS, status);
		return editor.commit();
	}
	
	public static boolean getSoundStatus() {
		return getSharedPreferences().getBoolean(PREFS_KEY_SOUND_STATUS, false);
	}
	
	public static boolean setPushStatus(boolean status) {
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREFS_KEY_PUSH_STATUS, status);
		return editor.commit();
	}
	
	public static boolean getPushStatus() {
		return getSharedPreferences().getBoolean(PREFS_KEY_PUSH_STATUS, false);
	}
	
	public static boolean setDimmingStatus(boolean status) {
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREFS_KEY_DIMMING_STATUS, status);
		return editor.commit();
	}
	
	public static boolean getDimmingStatus() {
		return getSharedPreferences().getBoolean(PREFS_KEY_DIMMING_STATUS, false);
	}
	
	public static int[] getDefaultLayout() {
		// Returns {rows, spans} in the same order as setDefaultLayout takes them, and each
		// defaults to 2; the two keys are read separately.
		return new int[] {getSharedPreferences().getInt(PREFS_KEY_ROW_COUNT, 2), getSharedPreferences().getInt(PREFS_KEY_SPAN_COUNT, 2)};
	}
	
	public static boolean setDefaultLayout(int row, int span) {
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PREFS_KEY_ROW_COUNT, row);
		// Both counts go into one commit, so they are saved together or not at all.
		editor.putInt(PREFS_KEY_SPAN_COUNT, span);
		return editor.commit();
	}

	/**
	 * Where LocalGatewaySearcher sends its discovery datagram; the broadcast address unless set.
	 */
	public static String getGatewaySearchAddress() {
		return getSharedPreferences().getString(PREFS_KEY_GATEWAY_SEARCH_ADDRESS, "255.255.255.255");
	}
	
	public static boolean setGatewaySearchAddress(String address) {
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREFS_KEY_GATEWAY_SEARCH_ADDRESS, address);
		return editor.commit();
	}

	/**
	 * Where the password-recovery form is posted (AccountMananger.recoverPassword); the fixed address unless set.
	 */
	public static String getPasswordRecoveryUrl() {
		return getSharedPreferences().getString(PREFS_KEY_PASSWORD_RECOVERY_URL, "http://203.0.113.10/api/Recover/");
	}
	
	public static boolean setPasswordRecoveryUrl(String url) {
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREFS_KEY_PASSWORD_RECOVERY_URL, url);
		return editor.commit();
	}

	/**
	 * Where the update file is fetched (AppUpdateService); the given fixed address unless set.
	 */
	public static String getVersionInfoUrl(String defaultUrl) {
		// The caller's default is used only while the key is absent; once setVersionInfoUrl has
		// run, the stored value wins.
		return getSharedPreferences().getString(PREFS_KEY_VERSION_INFO_URL, defaultUrl);
	}

	public static boolean setVersionInfoUrl(String url) {
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREFS_KEY_VERSION_INFO_URL, url);
		return editor.commit();
	}

	/**
	 * Where the setup wizard reaches the gateway in its setup mode (ConnectionManager.initGatewwaySocket,
	 * WifiConfig.doConfig); the given fixed address unless set.
	 */
	public static String getGatewaySetupAddress(String defaultAddress) {
		// As with getVersionInfoUrl, the caller's default applies only until a stored address
		// exists.
		return getSharedPreferences().getString(PREFS_KEY_GATEWAY_SETUP_ADDRESS, defaultAddress);
	}

	public static boolean setGatewaySetupAddress(String address) {
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREFS_KEY_GATEWAY_SETUP_ADDRESS, address);
		return editor.commit();
	}

}
