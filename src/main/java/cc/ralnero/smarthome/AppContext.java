package cc.ralnero.smarthome;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cc.ralnero.smarthome.protocol.withserver.LoginInfo;
import cc.ralnero.smarthome.tool.LogHelper;

import cn.jpush.android.api.JPushInterface;

/**
 * The Application. The instance is stored in the constructor, because the *Db classes and
 * FileHelper read it in their static initialisers.
 */
public class AppContext extends Application {

    private static final String TAG = AppContext.class.getSimpleName();

    /** The gateway's own Wi-Fi, as named by the setup wizard's hints. */
    private static final String SPEC_WIFI_SSID = "DOHO";
    private static final String SPEC_WIFI_PASSWORD = "12345678";
    private static final String LOOPBACK_ADDRESS = "127.0.0.1";

    public enum LoginMode {
        LOCAL, REMOTE
    }

    private static AppContext instance;

    /** null until a login mode is chosen. */
    private volatile LoginMode loginMode;
    private volatile LoginInfo currentLoginInfo;
    private volatile String currentGatewayId;
    private volatile boolean deviceListEverUpdated = false;

    public AppContext() {
        instance = this;
    }

    public static AppContext getInstace() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 推送服务初始化，别名由HomePage和SettingPage设置。
        JPushInterface.init(this);
    }

    public LoginMode getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(LoginMode loginMode) {
        this.loginMode = loginMode;
    }

    public LoginInfo getCurrentLoginInfo() {
        return currentLoginInfo;
    }

    public void setCurrentLoginInfo(LoginInfo info) {
        this.currentLoginInfo = info;
    }

    public String getCurrentGatewayId() {
        return currentGatewayId;
    }

    public void setCurrentGatewayId(String gatewayId) {
        this.currentGatewayId = gatewayId;
    }

    public boolean isDeviceListEverUpdated() {
        return deviceListEverUpdated;
    }

    public void setDeviceListEverUpdated() {
        deviceListEverUpdated = true;
    }

    private ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private WifiManager getWifiManager() {
        return (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isWifiConnected() {
        NetworkInfo info = getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /**
     * Any data network, Wi-Fi or mobile.
     */
    public boolean isOnline() {
        NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isWifiEnabled() {
        return getWifiManager().isWifiEnabled();
    }

    public void setWifiEnabled() {
        getWifiManager().setWifiEnabled(true);
    }

    /**
     * True when Wi-Fi is connected to the gateway's own network.
     */
    public boolean isSpecWifiConnected() {
        if (!isWifiConnected()) {
            return false;
        }
        WifiInfo info = getWifiManager().getConnectionInfo();
        return info != null && ("\"" + SPEC_WIFI_SSID + "\"").equals(info.getSSID());
    }

    /**
     * Joins the gateway's own network (WPA, the password from the wizard's hints).
     */
    public void connectToSpecWifi() {
        WifiManager wifiManager = getWifiManager();
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + SPEC_WIFI_SSID + "\"";
        config.preSharedKey = "\"" + SPEC_WIFI_PASSWORD + "\"";
        int netId = wifiManager.addNetwork(config);
        LogHelper.i(TAG, "connectToSpecWifi netId:" + netId);
        wifiManager.enableNetwork(netId, true);
        wifiManager.reconnect();
    }

    /**
     * The phone's IPv4 address in dotted form, from the Wi-Fi connection. Without one, the loopback
     * address. Its last octet is the request id of gateway frames.
     */
    public String getLocalIpAddress() {
        WifiInfo info = getWifiManager().getConnectionInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip == 0) {
            return LOOPBACK_ADDRESS;
        }
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    public int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
