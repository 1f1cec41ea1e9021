/*
 * Builds the form body of key=value settings for a serial-to-network Wi-Fi module and posts it
 * over HTTP. A WifiConfigBuilder collects the options through chained setters; build passes it to
 * the private constructor, which calls parse once and keeps the resulting command string along
 * with the main builder fields for the getters. Each enum holds the exact fragment it contributes,
 * such as "dhcpc=0", and parse joins the fragments with '&' in a fixed order. doConfig sends the
 * stored string to the setup URL with basic authorization, so the request reflects the builder as
 * it stood when build was called.
 */
package cc.ralnero.smarthome.wifi;

import cc.ralnero.smarthome.http.HttpManager;
import cc.ralnero.smarthome.http.RequestProperty;
import cc.ralnero.smarthome.preferences.Setting;
import cc.ralnero.smarthome.tool.LogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WifiConfig {
    /**
     * doConfig replaces this text in the URL with whatever Setting.getGatewaySetupAddress returns
     * when given it.
     */
    private static final String SPEC_HOST = "192.168.16.254";
    private static final String SPEC_URL_SET_SER_TO_NET = "http://" + SPEC_HOST + "/goform/ser2netconfigAT";

    /**
     * Sent unchanged as the Authorization header value of every doConfig request.
     */
    private static final String REQ_AUTH = "Basic YWRtaW46YWRtaW4=";
    private static final String REQ_CONTENT_TYPE = "application/x-www-form-urlencoded";

    private static final String AT_NET_MODE = "netmode=";
    private static final String AT_WIFI_CONF = "wifi_conf=";

    private static final String AT_DHCPD = "dhcpd=1";
    private static final String AT_DHCPD_IP = "dhcpd_ip=";
    private static final String AT_DHCPD_DNS = "dhcpd_dns=";

    private static final String AT_DHCPC = "dhcpc=";
    private static final String AT_STATIC = "0";
    private static final String AT_DYNAMIC = "1";
    private static final String AT_NET_IP = "net_ip=";
    private static final String AT_NET_DNS = "net_dns=";

    private static final String AT_MODE = "mode=";
    private static final String AT_MODE_CLIENT = "client";

    private static final String AT_REMOTE_PRO = "remotepro=";
    private static final String AT_REMOTE_PRO_TCP = "tcp";

    private static final String AT_REMOTE_IP = "remoteip=";
    private static final String AT_REMOTE_PORT = "remoteport=";

    private static final String AT_C2_MODE = "C2_mode=";
    private static final String AT_C2_MODE_SERVER = "1";
    private static final String AT_C2_MODE_CLIENT = "2";

    private static final String AT_C2_PROTOCOL = "C2_protocol=";
    private static final String AT_C2_PROTOCOL_TCP = "1";

    private static final String AT_C2_REMOTE_IP = "C2_remoteip=";
    private static final String AT_C2_PORT = "C2_port=";

    private static final String AT_NET_COMMIT = "net_commit=1";
    private static final String AT_RECONN = "reconn=1";

    private static final String AT_NONE = "none";
    private static final String AT_WEP = "wep";
    private static final String AT_WPA_TKIP = "wpa_tkip";
    private static final String AT_WPA_AES = "wpa_aes";
    private static final String AT_WPA2_TKIP = "wpa2_tkip";
    private static final String AT_WPA2_AES = "wpa2_aes";
    private static final String AT_WPA_WPA2_TKIP = "wpawpa2_tkip";
    private static final String AT_WPA_WPA2_AES = "wpawpa2_aes";

    private String ssid;
    private EncryptType encryptType;
    private String password;
    private IpType ipType;
    private String ipAddr;
    private String netmask;
    private String gateway;
    private String prmDns;
    private String secDns;
    private Mode mode;
    private RemotePro remotePro;
    private String remoteIp;
    private int remotePort;

    /**
     * The full form body, computed once by parse in the constructor; the other fields never feed
     * back into it.
     */
    private String atCommand;

    /**
     * Posts the prebuilt command with "Connection: close" to the gateway's setup address (Setting).
     * The result is whatever HttpManager.postRequest reports.
     */
    public static boolean doConfig(WifiConfig wifiConfig) {
        // The body is the command string fixed at build time; the content type given here is the
        // same text as REQ_CONTENT_TYPE.
        return HttpManager.postRequest(SPEC_URL_SET_SER_TO_NET.replace(SPEC_HOST, Setting.getGatewaySetupAddress(SPEC_HOST)), new RequestProperty.RequestPropertyBuiler()
                .connection("close")
                .authorization(REQ_AUTH)
                .contentType("application/x-www-form-urlencoded")
                .build().getProperty(), wifiConfig.toAtCommand());
    }

    //禁止构造，只能通过Builder来实例化
    private WifiConfig(WifiConfigBuilder builder) {
        // parse runs first and reads only the builder, so later changes to the builder do not
        // affect this instance; a null netMode makes parse, and therefore build, throw
        // NullPointerException.
        atCommand = builder.parse();
        ssid = builder.ssid;
        encryptType = builder.encryptType;
        password = builder.password;
        ipType = builder.ipType;
        ipAddr = builder.ipAddr;
        netmask = builder.netmask;
        gateway = builder.gateway;
        prmDns = builder.prmDns;
        secDns = builder.secDns;
        mode = builder.mode;
        remotePro = builder.remotePro;
        remoteIp = builder.remoteIp;
        remotePort = builder.remotePort;
    }

    private String toAtCommand() {
        return atCommand;
    }

    /**
     * Applies form encoding, so a space becomes '+' and '&' becomes %26: "My Net&1" encodes to
     * "My+Net%261"; every Java platform must support UTF-8, so the catch branch is not expected to
     * run.
     */
    private static String encodeValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSsid() {
        return ssid;
    }

    public EncryptType getEncryptType() {
        return encryptType;
    }

    public String getPassword() {
        return password;
    }

    public IpType getIpType() {
        return ipType;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public String getNetmask() {
        return netmask;
    }

    public String getGateway() {
        return gateway;
    }

    public String getPrmDns() {
        return prmDns;
    }

    public String getSecDns() {
        return secDns;
    }

    public Mode getMode() {
        return mode;
    }

    public RemotePro getRemotePro() {
        return remotePro;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public int getRemotePort() {
        return remotePort;
    }

    /**
     * Each setter overwrites the previous value and returns the same builder for chaining; unset
     * fields stay null, false or -1, and parse leaves their keys out.
     */
    public static final class WifiConfigBuilder {
        private NetMode netMode;

        private String ssid;
        private EncryptType encryptType;
        private String password;
        private IpType ipType;
        private String ipAddr;
        private String netmask;
        private String gateway;
        private String prmDns;
        private String secDns;
        private Mode mode;
        private RemotePro remotePro;
        private String remoteIp;
        /**
         * -1 marks the port as unset; any other value, including 0, counts as given, and it is
         * written only together with remoteIp.
         */
        private int remotePort = -1;
        private boolean isDhcpdEnabled = false;
        private String dhcpdIpStart;
        private String dhcpdIpEnd;
        private String dhcpdMask;
        private String dhcpdGateway;
        private String dhcpdPrmDns;
        private String dhcpdSecDns;

        private C2_Mode c2Mode;
        private C2_Protocol c2Protocol;
        private String c2RemoteIp;
        /**
         * -1 marks it unset; unlike remotePort, it is written on its own without needing
         * c2RemoteIp.
         */
        private int c2Port = -1;

        /**
         * Leaves ssid null, so no wifi_conf entry is produced unless ssid is called later.
         */
        public WifiConfigBuilder(NetMode netMode) {
            this.netMode = netMode;
        }

        /**
         * Leaves netMode null; netMode must be called before build, since parse starts from
         * netMode.toAtCommand().
         */
        public WifiConfigBuilder(String ssid) {
            this.ssid = ssid;
        }


        public WifiConfigBuilder ssid(String ssid) {
            this.ssid = ssid;
            return this;
        }

        public WifiConfigBuilder encryptType(EncryptType encryptType) {
            this.encryptType = encryptType;
            return this;
        }

        public WifiConfigBuilder password(String password) {
            this.password = password;
            return this;
        }

        public WifiConfigBuilder ipType(IpType ipType) {
            this.ipType = ipType;
            return this;
        }

        public WifiConfigBuilder ipAddr(String ipAddr) {
            this.ipAddr = ipAddr;
            return this;
        }

        public WifiConfigBuilder netmask(String netmask) {
            this.netmask = netmask;
            return this;
        }

        public WifiConfigBuilder gateway(String gateway) {
            this.gateway = gateway;
            return this;
        }

        public WifiConfigBuilder prmDns(String prmDns) {
            this.prmDns = prmDns;
            return this;
        }

        public WifiConfigBuilder secDns(String secDns) {
            this.secDns = secDns;
            return this;
        }

        public WifiConfigBuilder netMode(NetMode netMode) {
            this.netMode = netMode;
            return this;
        }

        /**
         * Adds only the bare dhcpd=1 flag; the values from dhcpdIp and dhcpdDns are written
         * whether or not this flag is set.
         */
        public WifiConfigBuilder enableDhcpdServer(boolean enable) {
            this.isDhcpdEnabled = enable;
            return this;
        }

        public WifiConfigBuilder c2Mode(C2_Mode c2Mode) {
            this.c2Mode = c2Mode;
            return this;
        }

        public WifiConfigBuilder c2Protocol(C2_Protocol c2Protocol) {
            this.c2Protocol = c2Protocol;
            return this;
        }

        public WifiConfigBuilder c2Port(int c2Port) {
            this.c2Port = c2Port;
            return this;
        }

        public WifiConfigBuilder c2RemoteIp(String c2RemoteIp) {
            this.c2RemoteIp = c2RemoteIp;
            return this;
        }

        /**
         * All four values must be non-null for parse to write dhcpd_ip; if any one is null, the
         * whole entry is dropped.
         */
        public WifiConfigBuilder dhcpdIp(String start, String end, String mask, String gateway) {
            this.dhcpdIpStart = start;
            this.dhcpdIpEnd = end;
            this.dhcpdMask = mask;
            this.dhcpdGateway = gateway;
            return this;
        }

        /**
         * The primary server is required; a secondary given without a primary is dropped, and a
         * null secondary leaves an empty trailing field such as "dhcpd_dns=X,".
         */
        public WifiConfigBuilder dhcpdDns(String prm, String sec) {
            this.dhcpdPrmDns = prm;
            this.dhcpdSecDns = sec;
            return this;
        }

        public WifiConfigBuilder mode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public WifiConfigBuilder remotePro(RemotePro remotePro) {
            this.remotePro = remotePro;
            return this;
        }

        public WifiConfigBuilder remoteIp(String remoteIp) {
            this.remoteIp = remoteIp;
            return this;
        }

        public WifiConfigBuilder remotePort(int remotePort) {
            this.remotePort = remotePort;
            return this;
        }

        public WifiConfig build() {
            return new WifiConfig(this);
        }

        private String parse() {
            // Order is fixed: netmode first, then wifi_conf, dhcpd, dhcpd_ip, dhcpd_dns, dhcpc,
            // net_ip, net_dns, mode, remotepro, remoteip/remoteport and the C2 fields, with commit
            // and reconnect last. Only the ssid and password are URL encoded; other values are
            // concatenated as given, so an '&' or ',' inside them becomes a separator.
            StringBuilder sbuilder = new StringBuilder(netMode.toAtCommand());

            // Both ssid and encryptType are needed; a null password still ends in a comma, keeping
            // the three comma-separated fields, as in "wifi_conf=Home,none,".
            if (ssid != null && encryptType != null) {
                String wifiConfig = AT_WIFI_CONF + encodeValue(ssid);
                String encrypt = encryptType.toAtCommand();
                if (password != null) {
                    wifiConfig += "," + encrypt + "," + encodeValue(password);
                } else {
                    wifiConfig += "," + encrypt + ",";
                }
                sbuilder.append("&" + wifiConfig);
            }

            if (isDhcpdEnabled) {
                sbuilder.append("&dhcpd=1");
            }

            if (dhcpdIpStart != null && dhcpdIpEnd != null && dhcpdMask != null && dhcpdGateway != null) {
                sbuilder.append("&dhcpd_ip=" + dhcpdIpStart + "," + dhcpdIpEnd + "," + dhcpdMask + "," + dhcpdGateway);
            }

            if (dhcpdPrmDns != null) {
                String prmDhcpdDns = AT_DHCPD_DNS + dhcpdPrmDns;
                if (dhcpdSecDns != null) {
                    prmDhcpdDns += "," + dhcpdSecDns;
                } else {
                    prmDhcpdDns += ",";
                }
                sbuilder.append("&" + prmDhcpdDns);
            }

            // DYNAMIC contributes only dhcpc=1; net_ip and net_dns are written only for STATIC, so
            // address fields set on a dynamic config are ignored.
            if (ipType != null) {
                sbuilder.append("&" + ipType.toAtCommand());

                if (ipType == IpType.STATIC) {
                    // All three values are needed; if any one is null, no net_ip entry is written,
                    // while net_dns below is still checked on its own.
                    if (ipAddr != null && netmask != null && gateway != null) {
                        String netConfig = AT_NET_IP + ipAddr + "," + netmask + "," + gateway;
                        sbuilder.append("&" + netConfig);
                    }

                    if (prmDns != null) {
                        String netDns = AT_NET_DNS + prmDns;
                        if (secDns != null) {
                            netDns += "," + secDns;
                        } else {
                            netDns += ",";
                        }

                        sbuilder.append("&" + netDns);
                    }
                }
            }

            if (mode != null) {
                sbuilder.append("&" + mode.toAtCommand());
            }
            if (remotePro != null) {
                sbuilder.append("&" + remotePro.toAtCommand());
            }
            // A port without an IP, or an IP without a port, drops both keys.
            if (remoteIp != null && remotePort != -1) {
                sbuilder.append("&" + AT_REMOTE_IP + remoteIp);
                sbuilder.append("&" + AT_REMOTE_PORT + remotePort);
            }

            if (c2Mode != null) {
                sbuilder.append("&" + c2Mode.toAtCommand());
            }
            if (c2Protocol != null) {
                sbuilder.append("&" + c2Protocol.toAtCommand());
            }
            if (c2RemoteIp != null) {
                sbuilder.append("&" + AT_C2_REMOTE_IP + c2RemoteIp);
            }
            if (c2Port != -1) {
                sbuilder.append("&" + AT_C2_PORT + c2Port);
            }

            // Always appended, so a builder holding only WIRED yields
            // "netmode=1&net_commit=1&reconn=1".
            sbuilder.append("&" + AT_NET_COMMIT);
            sbuilder.append("&" + AT_RECONN);

            String command = sbuilder.toString();
            //日志中隐藏WiFi密码
            String logCommand = (password != null && !password.isEmpty()) ? command.replace(encodeValue(password), "******") : command;
            LogHelper.i("HTTP POST", logCommand);
            return command;
        }
    }

    /**
     * Each constant carries the complete netmode= fragment that every command starts with.
     */
    public enum NetMode {
        /**
         * 无线AP模式
         */
        AP(AT_NET_MODE + "3"),
        /**
         * 无线网模式
         */
        WIRELESS(AT_NET_MODE + "2"),
        /**
         * 有线网模式
         */
        WIRED(AT_NET_MODE + "1");

        private final String s;

        NetMode(String s) {
            this.s = s;
        }

        String toAtCommand() {
            return s;
        }
    }

    /**
     * Maps to the dhcpc flag: STATIC gives dhcpc=0 and DYNAMIC gives dhcpc=1.
     */
    public enum IpType {
        STATIC(AT_DHCPC + AT_STATIC),
        DYNAMIC(AT_DHCPC + AT_DYNAMIC);

        private final String s;

        IpType(String s) {
            this.s = s;
        }

        String toAtCommand() {
            return s;
        }
    }

    public enum Mode {
        CLIENT(AT_MODE + AT_MODE_CLIENT);

        private final String s;

        Mode(String s) {
            this.s = s;
        }

        String toAtCommand() {
            return s;
        }
    }

    public enum RemotePro {
        TCP(AT_REMOTE_PRO + AT_REMOTE_PRO_TCP);

        private final String s;

        RemotePro(String s) {
            this.s = s;
        }

        String toAtCommand() {
            return s;
        }
    }

    /**
     * SERVER writes C2_mode=1 and CLIENT writes C2_mode=2; C2 entries follow the remote fields in
     * the command.
     */
    public enum C2_Mode {
        SERVER(AT_C2_MODE + AT_C2_MODE_SERVER),
        CLIENT(AT_C2_MODE + AT_C2_MODE_CLIENT);

        private final String s;

        C2_Mode(String s) {
            this.s = s;
        }

        String toAtCommand() {
            return s;
        }
    }

    public enum C2_Protocol {
        TCP(AT_C2_PROTOCOL + AT_C2_PROTOCOL_TCP);

        private final String s;

        C2_Protocol(String s) {
            this.s = s;
        }

        String toAtCommand() {
            return s;
        }
    }

    /**
     * Each name is written as the middle field of wifi_conf, between the encoded SSID and the
     * password.
     */
    public enum EncryptType {
        NONE(AT_NONE),
        WEP(AT_WEP),
        WPA_TKIP(AT_WPA_TKIP),
        WPA_AES(AT_WPA_AES),
        WPA2_TKIP(AT_WPA2_TKIP),
        WPA2_AES(AT_WPA2_AES),
        WPA_WPA2_TKIP(AT_WPA_WPA2_TKIP),
        WPA_WPA2_AES(AT_WPA_WPA2_AES);

        private final String s;

        EncryptType(String s) {
            this.s = s;
        }

        String toAtCommand() {
            return s;
        }
    }
}
