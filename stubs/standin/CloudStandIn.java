package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's cloud backend, on 127.0.0.1:
 * <ul>
 * <li>the TCP relay at the server ip/port of Setting ('k' ... 'm' frames of protocol/withserver): the
 * login reply, and gateway frames relayed to a gateway at a configurable host:port (op 0x03 in, unwrapped;
 * the gateway's frames back wrapped in op 0x04);</li>
 * <li>the HTTP JSON API on port 80 (the Account, Common, UserExtInfo and Scene calls of the pages), the
 * uploaded images (GET) and the password-recovery form (POST /api/Recover/).</li>
 * </ul>
 * Everything is kept in memory and answered from what was stored.
 */
public class CloudStandIn {

    public static final int DEFAULT_RELAY_PORT = 8082;
    public static final int DEFAULT_HTTP_PORT = 80;
    public static final String DEFAULT_GATEWAY_HOST = "127.0.0.1";
    public static final int DEFAULT_GATEWAY_PORT = 8081;
    /**
     * The password ResetPassword sets.
     */
    public static final String RESET_PASSWORD = "123456";

    private static final String[] ACCOUNT_FIELDS = {"GatewayID", "MobilePhone", "ReservedMobilePhone1",
            "ReservedMobilePhone2", "ReservedMobilePhone3", "ReservedMobilePhone4", "Email", "Address", "ASRDeviceID"};

    private final int relayPort;
    private final int httpPort;
    private final String gatewayHost;
    private final int gatewayPort;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, User> users = new LinkedHashMap<>();
    /**
     * Users whose last UserLogin had the right password; the relay login (which carries only the
     * username) is accepted for them only.
     */
    private final Set<String> passwordChecked = new HashSet<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<String> executed = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> sentToGateway = Collections.synchronizedList(new ArrayList<String>());
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final Object gatewayLock = new Object();

    private ServerSocket relay;
    private HttpServer http;
    private ExecutorService pool;
    private Socket gateway;

    private static class User {
        final JsonObject account = new JsonObject();
        final JsonArray notifications = new JsonArray();
        final JsonArray extInfo = new JsonArray();
        final JsonArray sceneGroups = new JsonArray();
        final JsonArray schedules = new JsonArray();
        final JsonArray sceneDevices = new JsonArray();
    }

    public CloudStandIn() {
        this(DEFAULT_RELAY_PORT, DEFAULT_HTTP_PORT, DEFAULT_GATEWAY_HOST, DEFAULT_GATEWAY_PORT);
    }

    /** Binds its relay and HTTP ports on gatewayHost too: the stand-ins share one loopback address. */
    public CloudStandIn(int relayPort, int httpPort, String gatewayHost, int gatewayPort) {
        this.relayPort = relayPort;
        this.httpPort = httpPort;
        this.gatewayHost = gatewayHost;
        this.gatewayPort = gatewayPort;
    }

    /**
     * Usage: CloudStandIn [relayPort [httpPort [gatewayHost [gatewayPort]]]]
     */
    public static void main(String[] args) throws IOException {
        CloudStandIn c = new CloudStandIn(
                args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_RELAY_PORT,
                args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_HTTP_PORT,
                args.length > 2 ? args[2] : DEFAULT_GATEWAY_HOST,
                args.length > 3 ? Integer.parseInt(args[3]) : DEFAULT_GATEWAY_PORT);
        c.start();
        System.out.println("cloud stand-in: relay 127.0.0.1:" + c.relayPort + ", http 127.0.0.1:" + c.httpPort
                + ", gateway " + c.gatewayHost + ":" + c.gatewayPort);
    }

    public void start() throws IOException {
        relay = new ServerSocket();
        relay.setReuseAddress(true);
        relay.bind(new InetSocketAddress(gatewayHost, relayPort));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "cloud-relay");
        t.setDaemon(true);
        t.start();

        http = HttpServer.create(new InetSocketAddress(gatewayHost, httpPort), 0);
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    handleHttp(ex);
                } finally {
                    ex.close();
                }
            }
        });
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
        }
        close(relay);
        for (Client c : clients) {
            close(c.socket);
        }
        clients.clear();
        synchronized (gatewayLock) {
            close(gateway);
            gateway = null;
        }
    }

    // ---------------------------------------------------------------- test hooks

    /**
     * Adds an account as UserRegister would (the other account fields empty).
     */
    public synchronized void addUser(String userName, String password, String gatewayId, String email) {
        User u = new User();
        u.account.addProperty("UserName", userName);
        u.account.addProperty("Password", password);
        for (String f : ACCOUNT_FIELDS) {
            u.account.addProperty(f, "");
        }
        u.account.addProperty("GatewayID", gatewayId);
        u.account.addProperty("Email", email);
        users.put(userName, u);
    }

    /**
     * Adds a notification to the user's list (GetDeviceNotification). alertType "01" is a call, any
     * other value an alarm (MessagePage).
     */
    public synchronized void addNotification(String userName, String deviceName, String alertType) {
        User u = users.get(userName);
        if (u != null) {
            u.notifications.add(notification(deviceName, alertType, "1"));
        }
    }

    /**
     * Names of the scene groups executed (ExecuteSceneGroup), in order.
     */
    public List<String> getExecuted() {
        synchronized (executed) {
            return new ArrayList<>(executed);
        }
    }

    /**
     * Frames written to the gateway (relayed op 0x03 frames and scene commands), as hex.
     */
    public List<String> getSentToGateway() {
        synchronized (sentToGateway) {
            return new ArrayList<>(sentToGateway);
        }
    }

    /**
     * Everything stored for the user as JSON (account, notifications, extInfo, sceneGroups, schedules,
     * sceneDevices), or null for an unknown user.
     */
    public synchronized String getStored(String userName) {
        User u = users.get(userName);
        return u == null ? null : gson.toJson(u);
    }

    // ---------------------------------------------------------------- HTTP

    private void handleHttp(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if ("GET".equals(ex.getRequestMethod())) {
            byte[] image;
            synchronized (this) {
                image = images.get(path);
            }
            reply(ex, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image);
            return;
        }
        String body = new String(readAll(ex.getRequestBody()), "UTF-8");
        if ("/api/Recover/".equals(path)) {
            // form "email=<URL-encoded address>" (AccountMananger.recoverPassword), answer {"result":{"errorCode":N}}
            String email = body.startsWith("email=") ? URLDecoder.decode(body.substring("email=".length()), "UTF-8") : "";
            int code = findByEmail(email) ? 0 : 2;
            reply(ex, 200, "application/json; charset=utf-8",
                    ("{\"result\":{\"errorCode\":" + code + "}}").getBytes("UTF-8"));
            return;
        }
        String answer = null;
        try {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            String[] segments = path.split("/");
            String key = segments[segments.length - 1] + "/" + str(req, "MessageType");
            if ("Scene/ExecuteSceneGroup".equals(key)) {
                answer = execute(req);
            } else {
                String host = ex.getRequestHeaders().getFirst("Host");
                answer = answer(key, req, host == null ? "127.0.0.1" : host);
            }
        } catch (RuntimeException e) {
            // not a JSON object: answered 404 below
        }
        if (answer == null) {
            reply(ex, 404, "text/plain", new byte[0]);
        } else {
            reply(ex, 200, "application/json; charset=utf-8", answer.getBytes("UTF-8"));
        }
    }

    /**
     * The JSON answer to one call, null for a path/MessageType pair the backend has not.
     */
    private synchronized String answer(String key, JsonObject req, String host) {
        String name = str(req, "UserName");
        User u = users.get(name);
        JsonObject res = result(true, "成功");
        if ("Account/UserRegister".equals(key)) {
            if (u != null) {
                return toJson(result(false, "用户名已存在"));
            }
            if (!str(req, "Password").equals(str(req, "ConfirmPassword"))) {
                return toJson(result(false, "两次输入的密码不一致"));
            }
            u = new User();
            u.account.addProperty("UserName", name);
            u.account.addProperty("Password", str(req, "Password"));
            for (String f : ACCOUNT_FIELDS) {
                u.account.addProperty(f, str(req, f));
            }
            u.notifications.add(notification("1", "01", "1"));
            u.notifications.add(notification("1", "02", "2"));
            users.put(name, u);
            return toJson(res);
        }
        if (u == null) {
            return isKnown(key) ? toJson(result(false, "用户名不存在")) : null;
        }
        switch (key) {
            case "Account/UserLogin":
                if (!str(u.account, "Password").equals(str(req, "Password"))) {
                    passwordChecked.remove(name);
                    return toJson(result(false, "密码不正确"));
                }
                passwordChecked.add(name);
                break;
            case "Account/ChangePassword":
                if (!str(u.account, "Password").equals(str(req, "Password"))) {
                    return toJson(result(false, "旧密码不正确"));
                }
                if (!str(req, "NewPassword").equals(str(req, "ConfirmPassword"))) {
                    return toJson(result(false, "两次输入的密码不一致"));
                }
                u.account.addProperty("Password", str(req, "NewPassword"));
                break;
            case "Account/ResetPassword":
                if (!str(u.account, "GatewayID").equalsIgnoreCase(str(req, "GatewayID"))
                        || !str(u.account, "Email").equals(str(req, "Email"))) {
                    return toJson(result(false, "网关ID或邮箱不正确"));
                }
                u.account.addProperty("Password", RESET_PASSWORD);
                break;
            case "Account/GetUserInfo":
                res.addProperty("Name", name);
                res.addProperty("UserID", name);
                for (String f : ACCOUNT_FIELDS) {
                    res.addProperty(f, str(u.account, f));
                }
                break;
            case "Account/ChangeUserInfo":
                for (String f : ACCOUNT_FIELDS) {
                    if (req.has(f)) {
                        u.account.addProperty(f, str(req, f));
                    }
                }
                break;
            case "Account/GetDeviceNotification":
                res.add("DeviceNotificaton", u.notifications);
                break;
            case "Account/GetScenesDevice": {
                JsonArray devices = new JsonArray();
                for (JsonElement e : u.sceneDevices) {
                    JsonObject d = e.getAsJsonObject();
                    JsonObject group = byId(u.sceneGroups, str(d, "GroupID"));
                    if (group != null && str(d, "DeviceType").equals(str(req, "DeviceType"))
                            && str(d, "DeviceArea").equals(str(req, "DeviceArea"))
                            && str(d, "DeviceID").equals(str(req, "DeviceID"))) {
                        JsonObject device = new JsonObject();
                        device.addProperty("Area", toInt(str(group, "Area"), 0));
                        device.addProperty("ID", str(d, "ID"));
                        device.addProperty("GroupID", str(d, "GroupID"));
                        JsonObject scene = new JsonObject();
                        scene.addProperty("ID", str(group, "ID"));
                        scene.addProperty("Name", str(group, "Name"));
                        device.add("Scene", scene);
                        devices.add(device);
                    }
                }
                res.add("Devices", devices);
                break;
            }
            case "Account/AddSceneDevice": {
                JsonObject d = new JsonObject();
                d.addProperty("ID", newId());
                u.sceneDevices.add(d);
                copy(req, d, "DeviceType", "DeviceArea", "DeviceID", "GroupID");
                break;
            }
            case "Account/EditSceneDevice": {
                JsonObject d = byId(u.sceneDevices, str(req, "ID"));
                if (d == null) {
                    return toJson(result(false, "绑定不存在"));
                }
                copy(req, d, "DeviceType", "DeviceArea", "DeviceID", "GroupID");
                break;
            }
            case "Account/DeleteSceneDevice":
                if (!remove(u.sceneDevices, str(req, "ID"))) {
                    return toJson(result(false, "绑定不存在"));
                }
                break;
            case "Common/UploadImage": {
                String ext = str(req, "ImageExtension").isEmpty() ? "png" : str(req, "ImageExtension");
                String path = "/UploadImages/" + newId() + "." + ext;
                images.put(path, Base64.getMimeDecoder().decode(str(req, "Image")));
                res.addProperty("ImageURL", "http://" + host + path);
                break;
            }
            case "UserExtInfo/GetUserExtInfo":
                res.add("UserExtInfo", u.extInfo);
                break;
            case "UserExtInfo/EditUserExtInfo": {
                JsonObject info = byId(u.extInfo, str(req, "ID"));
                if (info == null) {
                    info = new JsonObject();
                    info.addProperty("ID", str(req, "ID").isEmpty() ? newId() : str(req, "ID"));
                    info.addProperty("GatewayID", str(u.account, "GatewayID"));
                    u.extInfo.add(info);
                }
                String column = str(req, "ColumnName");
                info.addProperty(column, str(req, column));
                break;
            }
            case "Scene/GetSceneGroup":
                res.add("SceneGroup", u.sceneGroups);
                break;
            case "Scene/AddSceneGroup": {
                JsonObject group = new JsonObject();
                group.addProperty("ID", newId());
                setGroup(group, req);
                u.sceneGroups.add(group);
                break;
            }
            case "Scene/EditSceneGroup": {
                JsonObject group = byId(u.sceneGroups, str(req, "ID"));
                if (group == null) {
                    return toJson(result(false, "场景不存在"));
                }
                setGroup(group, req);
                break;
            }
            case "Scene/DeleteSceneGroup":
                if (!remove(u.sceneGroups, str(req, "ID"))) {
                    return toJson(result(false, "场景不存在"));
                }
                break;
            case "Scene/GetSceneSchedules": {
                JsonArray scenes = new JsonArray();
                for (JsonElement e : u.schedules) {
                    JsonObject s = e.getAsJsonObject().deepCopy();
                    JsonObject group = byId(u.sceneGroups, str(s, "GroupID"));
                    if (group != null) {
                        s.addProperty("Area", str(group, "Area"));
                        JsonObject scene = new JsonObject();
                        copy(group, scene, "ID", "Name", "Status", "SceneReference", "IsVoice", "VoiceText");
                        s.add("Scene", scene);
                    }
                    scenes.add(s);
                }
                res.add("Scenes", scenes);
                break;
            }
            case "Scene/AddSceneSchedule": {
                JsonObject s = new JsonObject();
                s.addProperty("ID", newId());
                s.addProperty("CreateTime", now());
                s.addProperty("UserName", name);
                s.addProperty("Status", "1");
                copy(req, s, "GroupID", "Name", "RunTime", "Repeat", "Status", "Extension");
                u.schedules.add(s);
                break;
            }
            case "Scene/EditSceneSchedule": {
                JsonObject s = byId(u.schedules, str(req, "ID"));
                if (s == null) {
                    return toJson(result(false, "定时不存在"));
                }
                copy(req, s, "GroupID", "Name", "RunTime", "Repeat", "Status", "Extension");
                break;
            }
            case "Scene/DeleteSceneSchedule":
                if (!remove(u.schedules, str(req, "ID"))) {
                    return toJson(result(false, "定时不存在"));
                }
                break;
            default:
                return null;
        }
        return toJson(res);
    }

    private static boolean isKnown(String key) {
        return key.startsWith("Account/") || key.startsWith("Common/") || key.startsWith("UserExtInfo/")
                || key.startsWith("Scene/");
    }

    private void setGroup(JsonObject group, JsonObject req) {
        group.addProperty("Name", str(req, "Name"));
        group.addProperty("Area", str(req, "Area"));
        group.addProperty("Image", str(req, "Image"));
        group.addProperty("Status", toInt(str(req, "Status"), 1));
        group.addProperty("IsVoice", req.has("IsVoice") && req.get("IsVoice").getAsBoolean());
        group.addProperty("VoiceText", str(req, "VoiceText"));
        JsonArray refs = req.has("SceneReference") && req.get("SceneReference").isJsonArray()
                ? req.getAsJsonArray("SceneReference").deepCopy() : new JsonArray();
        for (JsonElement e : refs) {
            JsonObject ref = e.getAsJsonObject();
            if (str(ref, "ID").isEmpty()) {
                ref.addProperty("ID", newId());
            }
            if (str(ref, "CreateTime").isEmpty()) {
                ref.addProperty("CreateTime", now());
            }
        }
        group.add("SceneReference", refs);
    }

    /**
     * ExecuteSceneGroup (by Name): records it and sends the commands of its SceneReference (hex frames,
     * each after its Delay in seconds) to the gateway.
     */
    private String execute(JsonObject req) {
        final List<JsonObject> refs = new ArrayList<>();
        String name = str(req, "Name");
        synchronized (this) {
            User u = users.get(str(req, "UserName"));
            if (u == null) {
                return toJson(result(false, "用户名不存在"));
            }
            JsonObject group = null;
            for (JsonElement e : u.sceneGroups) {
                if (name.equals(str(e.getAsJsonObject(), "Name"))) {
                    group = e.getAsJsonObject();
                }
            }
            if (group == null) {
                return toJson(result(false, "场景不存在"));
            }
            for (JsonElement e : group.getAsJsonArray("SceneReference")) {
                refs.add(e.getAsJsonObject().deepCopy());
            }
        }
        try {
            gateway();
        } catch (IOException e) {
            return toJson(result(false, "网关未连接"));
        }
        executed.add(name);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (JsonObject ref : refs) {
                        Thread.sleep(1000L * toInt(str(ref, "Delay"), 0));
                        String hex = str(ref, "Command");
                        byte[] frame = new byte[hex.length() / 2];
                        for (int i = 0; i < frame.length; i++) {
                            frame[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                        }
                        if (frame.length > 0) {
                            toGateway(frame);
                        }
                    }
                } catch (InterruptedException | IOException | NumberFormatException e) {
                    System.out.println("cloud stand-in: scene " + e);
                }
            }
        }, "cloud-scene");
        t.setDaemon(true);
        t.start();
        return toJson(result(true, "成功"));
    }

    private synchronized boolean findByEmail(String email) {
        for (User u : users.values()) {
            if (!email.isEmpty() && email.equals(str(u.account, "Email"))) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject notification(String deviceName, String alertType, String io) {
        JsonObject n = new JsonObject();
        n.addProperty("DeviceID", "1");
        n.addProperty("Floor", "1");
        n.addProperty("AreaGroup", "");
        n.addProperty("DeviceImage", "");
        n.addProperty("DeviceName", deviceName);
        n.addProperty("AlertType", alertType);
        n.addProperty("DeviceIO", io);
        n.addProperty("AlertDateTime", now());
        n.addProperty("NeedPush", true);
        n.addProperty("PushSuccess", true);
        return n;
    }

    private static JsonObject result(boolean ok, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Successful", ok);
        o.addProperty("Message", message);
        return o;
    }

    private String toJson(JsonObject o) {
        return gson.toJson(o);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            if (from.has(k) && !from.get(k).isJsonNull()) {
                to.add(k, from.get(k).deepCopy());
            }
        }
    }

    private static JsonObject byId(JsonArray a, String id) {
        for (JsonElement e : a) {
            if (id.equals(str(e.getAsJsonObject(), "ID"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean remove(JsonArray a, String id) {
        JsonObject o = byId(a, id);
        return o != null && a.remove(o);
    }

    private static String newId() {
        return UUID.randomUUID().toString().toUpperCase();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- TCP relay

    private class Client {
        final Socket socket;
        volatile String user;

        Client(Socket socket) {
            this.socket = socket;
        }

        void send(byte[] frame) {
            try {
                synchronized (this) {
                    OutputStream out = socket.getOutputStream();
                    out.write(frame);
                    out.flush();
                }
            } catch (IOException e) {
                close(socket);
                clients.remove(this);
            }
        }
    }

    private void acceptLoop() {
        while (true) {
            final Client c;
            try {
                c = new Client(relay.accept());
            } catch (IOException e) {
                return;
            }
            clients.add(c);
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(c);
                }
            }, "cloud-relay-client");
            t.setDaemon(true);
            t.start();
        }
    }

    /**
     * Reads the app's frames: 'k' op 01 len(4, big endian) 01 time(5) data csum 'm'.
     */
    private void serve(Client c) {
        try {
            DataInputStream in = new DataInputStream(c.socket.getInputStream());
            while (true) {
                int b = in.read();
                if (b < 0) {
                    break;
                }
                if (b != 'k') {
                    continue;
                }
                byte[] head = new byte[7];
                head[0] = 'k';
                in.readFully(head, 1, 6);
                int len = ByteBuffer.wrap(head, 3, 4).getInt();
                if (len < 15 || len > 4096) {
                    continue;
                }
                byte[] f = Arrays.copyOf(head, len);
                in.readFully(f, 7, len - 7);
                if (f[len - 1] == 'm') {
                    onFrame(c, f[1] & 0xFF, Arrays.copyOfRange(f, 13, len - 2));
                }
            }
        } catch (IOException e) {
            // connection gone
        }
        close(c.socket);
        clients.remove(c);
    }

    private void onFrame(Client c, int op, byte[] data) throws IOException {
        switch (op) {
            case 0x01: {
                // login: the username, UTF-8, zero-padded to 30 bytes (SerPtlMsg.REG.login)
                int n = 0;
                while (n < data.length && data[n] != 0) {
                    n++;
                }
                String name = new String(data, 0, n, "UTF-8");
                int result;
                synchronized (this) {
                    result = !users.containsKey(name) ? 2 : !passwordChecked.contains(name) ? 3 : 0;
                }
                if (result == 0) {
                    try {
                        gateway();
                        c.user = name;
                    } catch (IOException e) {
                        result = 5;
                    }
                }
                c.send(frame(0x01, new byte[]{(byte) result, 0}));
                break;
            }
            case 0x03:
                // a gateway frame, zero-padded to 120 bytes (SerPtlMsg.Pack.createMsg)
                if (c.user != null && data.length >= 4 && (data[0] & 0xFF) == 0x5B) {
                    int n = Math.min(data[3] & 0xFF, data.length);
                    try {
                        toGateway(Arrays.copyOf(data, n));
                    } catch (IOException e) {
                        System.out.println("cloud stand-in: gateway " + e);
                    }
                }
                break;
            case 0xFF:
                c.send(frame(0xFF, new byte[]{0, 0, 0}));
                break;
            default:
                break;
        }
    }

    private static byte[] frame(int op, byte[] data) {
        int n = 15 + data.length;
        byte[] f = new byte[n];
        f[0] = 'k';
        f[1] = (byte) op;
        f[2] = 1;
        ByteBuffer.wrap(f, 3, 4).putInt(n);
        f[7] = 1;
        Calendar cal = Calendar.getInstance();
        f[8] = (byte) cal.get(Calendar.HOUR_OF_DAY);
        f[9] = (byte) cal.get(Calendar.MINUTE);
        f[10] = (byte) cal.get(Calendar.SECOND);
        f[12] = (byte) (cal.get(Calendar.MILLISECOND) / 100);
        System.arraycopy(data, 0, f, 13, data.length);
        int sum = 0;
        for (int i = 1; i <= n - 3; i++) {
            sum += f[i] & 0xFF;
        }
        f[n - 2] = (byte) sum;
        f[n - 1] = 'm';
        return f;
    }

    // ---------------------------------------------------------------- gateway connection

    /**
     * The one connection to the gateway, opened when first needed.
     */
    private Socket gateway() throws IOException {
        synchronized (gatewayLock) {
            if (gateway == null || gateway.isClosed()) {
                final Socket s = new Socket();
                s.connect(new InetSocketAddress(gatewayHost, gatewayPort), 3000);
                gateway = s;
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        readGateway(s);
                    }
                }, "cloud-gateway");
                t.setDaemon(true);
                t.start();
            }
            return gateway;
        }
    }

    private void toGateway(byte[] frame) throws IOException {
        synchronized (gatewayLock) {
            Socket s = gateway();
            try {
                s.getOutputStream().write(frame);
                s.getOutputStream().flush();
            } catch (IOException e) {
                close(s);
                gateway = null;
                throw e;
            }
            sentToGateway.add(hex(frame));
        }
    }

    /**
     * Reads the gateway's frames (5B 01 type len ... csum 5D) and sends each, wrapped in op 0x04, to
     * every logged-in app connection.
     */
    private void readGateway(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int b = in.read();
                if (b < 0) {
                    break;
                }
                if (b != 0x5B) {
                    continue;
                }
                byte[] head = new byte[4];
                head[0] = 0x5B;
                in.readFully(head, 1, 3);
                int len = head[3] & 0xFF;
                if (len < 10) {
                    continue;
                }
                byte[] f = Arrays.copyOf(head, len);
                in.readFully(f, 4, len - 4);
                if ((f[len - 1] & 0xFF) != 0x5D) {
                    continue;
                }
                byte[] wrapped = frame(0x04, f);
                for (Client c : clients) {
                    if (c.user != null) {
                        c.send(wrapped);
                    }
                }
            }
        } catch (IOException e) {
            // connection gone
        }
        synchronized (gatewayLock) {
            close(s);
            if (gateway == s) {
                gateway = null;
            }
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xFF));
        }
        return sb.toString();
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }
}
