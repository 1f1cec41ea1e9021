package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stand-in for the gateway device (the LAN box the app finds by UDP and drives over TCP); it is
 * NOT the device's firmware. It plays the device for runs and tests of the app: it answers the
 * discovery datagram ("HLK" on UDP 988) with "HLK-RM04", serves the frame protocol on TCP 8081 from
 * a small device model (GatewayModel, read from gateway-devices.json) and applies the app's
 * control and config frames to that model. It builds and checks frames itself:
 * 5B 01 type len reqId seq devType opType data... csum 5D, csum = sum of bytes[1..n-3] % 256.
 * A reply echoes bytes 1-7 of the request; after a change it also pushes the matching state frame
 * with reqId 0 (never for op 0x5F). One frame per write, all starting with 0x5B; it never closes a
 * connection before the app does (only stop() does).
 * After pressReset() it is in its setup mode (op 0x4E answers 0) and takes op 0x80; with
 * startSetupForm it serves the setup form (GatewaySetupForm), whose commit reboots it (which
 * drops every connection).
 */
public class GatewayStandIn {

    public static final String DEFAULT_DATA = "stubs/standin/gateway-devices.json";

    private static final int LIGHT = 0x02, CURTAIN = 0x03, SOCKET = 0x04, VEN = 0x10, AIR = 0x11,
            MUSIC = 0x12, WINDOW = 0x15, EXISTENCE = 0xA1, LANDING = 0xA2, CONVERTER = 0xA4, CPM = 0xA5,
            GATEWAY = 0xFF;
    private static final int TYPE_STATE = 0x66;
    /** Small, so that even a small data file sends the converter list in several fragments. */
    private static final int CONVERTERS_PER_FRAGMENT = 2;

    private final String host;
    private final int udpPortWanted;
    private final int tcpPortWanted;
    private final GatewayModel model;
    private final List<int[]> received = Collections.synchronizedList(new ArrayList<int[]>());
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private DatagramSocket udp;
    private ServerSocket tcp;
    private GatewaySetupForm setupForm;
    private PrintStream log;
    private int pushSeq;

    public GatewayStandIn() throws IOException {
        this(null);
    }

    public GatewayStandIn(String dataPath) throws IOException {
        this("127.0.0.1", 988, 8081, dataPath);
    }

    /** Port 0 binds a free port (see udpPort()/tcpPort()); a null path reads DEFAULT_DATA. */
    public GatewayStandIn(String host, int udpPort, int tcpPort, String dataPath) throws IOException {
        this.host = host;
        this.udpPortWanted = udpPort;
        this.tcpPortWanted = tcpPort;
        this.model = GatewayModel.load(dataPath != null ? dataPath : DEFAULT_DATA);
    }

    public static void main(String[] args) throws Exception {
        final GatewayStandIn g = new GatewayStandIn(args.length > 1 ? args[1] : "127.0.0.1", 988, 8081,
                args.length > 0 ? args[0] : null);
        g.log = System.out;
        g.start();
        System.out.println("gateway stand-in: UDP " + g.host + ":" + g.udpPort() + ", TCP " + g.host + ":"
                + g.tcpPort() + ", gateway id " + g.model.gatewayId + " (args: [data.json] [host])");
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                g.stop();
            }
        });
        Thread.currentThread().join();
    }

    public void start() throws IOException {
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(host, udpPortWanted));
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(host, tcpPortWanted));
        daemon(new Runnable() {
            public void run() {
                serveDiscovery();
            }
        });
        daemon(new Runnable() {
            public void run() {
                acceptLoop();
            }
        });
    }

    /** Closes every socket, so the next start() can bind the same ports. */
    public void stop() {
        if (udp != null) {
            udp.close();
        }
        try {
            if (tcp != null) {
                tcp.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
        for (Socket s : clients) {
            try {
                s.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
        clients.clear();
        if (setupForm != null) {
            setupForm.stop();
        }
    }

    /** Serves the setup-mode web form (GatewaySetupForm) on this host's httpPort; stop() ends it. */
    public GatewaySetupForm startSetupForm(int httpPort) throws IOException {
        setupForm = new GatewaySetupForm(host, httpPort, this);
        setupForm.start();
        return setupForm;
    }

    /** The user holds the gateway's Reset key (three long presses): it comes up in its setup mode. */
    public void pressReset() {
        synchronized (model) {
            model.workingMode = 0;
        }
        print("reset: setup mode");
    }

    /**
     * The reboot after the setup form commits: the settings posted become the gateway's network
     * settings, it comes up in the working mode set by op 0x80 (AP, else WAN with a server, else
     * client), and every TCP connection drops.
     */
    void reboot(Map<String, String> settings) {
        synchronized (model) {
            model.network = settings;
            if (model.setupState != null) {
                model.workingMode = model.setupState[0] == 1 ? 1 : model.setupState[1] == 1 ? 3 : 2;
            }
            model.reboots++;
        }
        for (Socket s : clients) {
            try {
                s.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
        print("rebooted into working mode " + model.workingMode);
    }

    /** The device model; lock on it while reading if the app may be changing it. */
    public GatewayModel model() {
        return model;
    }

    /** A copy of every valid frame received so far, in order (unsigned byte values). */
    public List<int[]> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public int udpPort() {
        return udp.getLocalPort();
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "gateway-stand-in");
        t.setDaemon(true);
        t.start();
    }

    private void print(String s) {
        if (log != null) {
            log.println(s);
        }
    }

    // ---- UDP discovery ----

    private void serveDiscovery() {
        byte[] buf = new byte[64];
        byte[] answer = "HLK-RM04".getBytes(StandardCharsets.US_ASCII);
        while (!udp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                if (p.getLength() >= 3 && buf[0] == 'H' && buf[1] == 'L' && buf[2] == 'K') {
                    udp.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
                    print("discovery from " + p.getSocketAddress() + " -> HLK-RM04");
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    // ---- TCP ----

    private void acceptLoop() {
        while (!tcp.isClosed()) {
            try {
                final Socket s = tcp.accept();
                s.setTcpNoDelay(true);
                clients.add(s);
                print("connected " + s.getRemoteSocketAddress());
                daemon(new Runnable() {
                    public void run() {
                        readLoop(s);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readLoop(Socket s) {
        int[] pending = new int[4096];
        int count = 0;
        byte[] buf = new byte[1024];
        try {
            InputStream in = s.getInputStream();
            int n;
            while ((n = in.read(buf)) > 0) {
                if (count + n > pending.length) {
                    count = 0;
                }
                for (int k = 0; k < n; k++) {
                    pending[count++] = buf[k] & 0xFF;
                }
                int i = 0;
                while (count - i >= 4) {
                    int len = pending[i + 3];
                    if (pending[i] != 0x5B || pending[i + 1] != 0x01 || len < 10) {
                        i++;
                        continue;
                    }
                    if (count - i < len) {
                        break;
                    }
                    int[] f = Arrays.copyOfRange(pending, i, i + len);
                    if (f[len - 1] != 0x5D || f[len - 2] != checksum(f)) {
                        i++;
                        continue;
                    }
                    handle(s, f);
                    i += len;
                }
                System.arraycopy(pending, i, pending, 0, count - i);
                count -= i;
            }
        } catch (IOException e) {
            // the app went away
        }
        clients.remove(s);
        print("disconnected " + s.getRemoteSocketAddress());
        try {
            s.close();
        } catch (IOException e) {
            // closing anyway
        }
    }

    static int checksum(int[] f) {
        int sum = 0;
        for (int i = 1; i <= f.length - 3; i++) {
            sum += f[i];
        }
        return sum % 256;
    }

    static int[] frame(int type, int reqId, int seq, int dev, int op, int... data) {
        int[] f = new int[10 + data.length];
        f[0] = 0x5B;
        f[1] = 0x01;
        f[2] = type;
        f[3] = f.length;
        f[4] = reqId;
        f[5] = seq;
        f[6] = dev;
        f[7] = op;
        for (int i = 0; i < data.length; i++) {
            f[8 + i] = data[i] & 0xFF;
        }
        f[f.length - 2] = checksum(f);
        f[f.length - 1] = 0x5D;
        return f;
    }

    private void write(Socket s, int[] f) {
        byte[] b = new byte[f.length];
        for (int i = 0; i < f.length; i++) {
            b[i] = (byte) f[i];
        }
        try {
            synchronized (s) {
                s.getOutputStream().write(b);
                s.getOutputStream().flush();
            }
            print("tx " + hex(f));
        } catch (IOException e) {
            print("tx failed " + e);
        }
    }

    static String hex(int[] f) {
        StringBuilder sb = new StringBuilder();
        for (int b : f) {
            sb.append(String.format("%02X ", b));
        }
        return sb.toString().trim();
    }

    private static int at(int[] d, int i) {
        return i < d.length ? d[i] : 0;
    }

    // ---- requests ----

    private void handle(Socket s, int[] f) {
        received.add(f);
        print("rx " + hex(f));
        List<int[]> replies = new ArrayList<>();
        List<int[]> pushes = new ArrayList<>();
        synchronized (model) {
            answer(f, Arrays.copyOfRange(f, 8, f.length - 2), replies, pushes);
        }
        for (int[] r : replies) {
            write(s, r);
        }
        for (int[] p : pushes) {
            for (Socket c : clients) {
                write(c, p);
            }
        }
    }

    private void answer(int[] f, int[] d, List<int[]> replies, List<int[]> pushes) {
        final int dev = f[6];
        final int op = f[7];
        int[] r;
        switch (op) {
            case 0x4D: { // gateway id
                r = new int[9];
                for (int i = 0; i < 8; i++) {
                    r[1 + i] = Integer.parseInt(model.gatewayId.substring(2 * i, 2 * i + 2), 16);
                }
                break;
            }
            case 0x48: { // device categories
                List<Integer> codes = new ArrayList<>();
                for (int t : new int[]{LIGHT, CURTAIN, SOCKET, VEN, AIR, MUSIC, WINDOW}) {
                    if (!devices(t).isEmpty()) {
                        codes.add(t);
                    }
                }
                if (!model.existence.isEmpty()) codes.add(EXISTENCE);
                if (!model.landing.isEmpty()) codes.add(LANDING);
                if (!model.converters.isEmpty()) codes.add(CONVERTER);
                if (!model.cpms.isEmpty()) codes.add(CPM);
                r = new int[2 + codes.size()];
                r[0] = 0x01;
                r[1] = codes.size();
                for (int i = 0; i < codes.size(); i++) {
                    r[2 + i] = codes.get(i);
                }
                break;
            }
            case 0x49: // device list
                r = deviceList(at(d, 1));
                break;
            case 0x5D: { // switch list (switchId, area)
                int type = at(d, 1);
                List<GatewayModel.Switch> list = switches(type);
                r = new int[3 + 2 * list.size()];
                r[0] = 0x01;
                r[1] = type;
                r[2] = list.size();
                for (int i = 0; i < list.size(); i++) {
                    r[3 + 2 * i] = list.get(i).id;
                    r[4 + 2 * i] = list.get(i).area;
                }
                break;
            }
            case 0x5F: { // converter list, in fragments that all answer the same request
                List<GatewayModel.Switch> list = model.converters;
                int fragments = Math.max(1, (list.size() + CONVERTERS_PER_FRAGMENT - 1) / CONVERTERS_PER_FRAGMENT);
                for (int k = 0; k < fragments; k++) {
                    List<GatewayModel.Switch> part = list.subList(Math.min(list.size(), k * CONVERTERS_PER_FRAGMENT),
                            Math.min(list.size(), (k + 1) * CONVERTERS_PER_FRAGMENT));
                    int[] x = new int[5 + 10 * part.size()];
                    x[0] = 0x01;
                    x[1] = fragments;
                    x[2] = CONVERTER;
                    x[4] = part.size();
                    for (int i = 0; i < part.size(); i++) {
                        GatewayModel.Switch c = part.get(i);
                        int[] o = GatewayModel.option(c.optionBytes, 0x0B);
                        x[5 + 10 * i] = c.id;
                        x[6 + 10 * i] = c.area;
                        for (int j = 0; j < 6 && o != null; j++) {
                            x[7 + 10 * i + j] = o[j];
                        }
                    }
                    replies.add(frame(f[2], f[4], f[5], dev, op, x));
                }
                return;
            }
            case 0x4A: { // switch id list
                List<Integer> x = new ArrayList<>();
                int total = 0;
                int types = 0;
                for (Map.Entry<Integer, List<Integer>> e : new TreeMap<>(model.panels).entrySet()) {
                    types++;
                    x.add(e.getKey());
                    x.add(e.getValue().size());
                    x.addAll(e.getValue());
                    total += e.getValue().size();
                }
                for (int t : new int[]{EXISTENCE, LANDING, CONVERTER}) {
                    List<GatewayModel.Switch> list = switches(t);
                    if (!list.isEmpty()) {
                        types++;
                        x.add(t);
                        x.add(list.size());
                        for (GatewayModel.Switch sw : list) {
                            x.add(sw.id);
                            total++;
                        }
                    }
                }
                x.add(0, types);
                x.add(0, total);
                r = toArray(x);
                break;
            }
            case 0x41: // light / curtain / socket states
                r = onStates(dev);
                break;
            case 0x01: { // control one device: FF 00 area id action
                GatewayModel.Dev x = GatewayModel.find(devices(dev), at(d, 2), at(d, 3));
                GatewayModel.Area a = model.area(at(d, 2));
                int result;
                if (x == null) {
                    result = 3;
                } else if (dev == LIGHT && a != null && a.locked) {
                    result = 2;
                } else {
                    int action = at(d, 4);
                    if (action == 1 || action == 2 || action == 0) {
                        setOn(x, action == 0 ? !x.on : action == 1);
                    }
                    result = 1;
                    pushes.add(push(dev, 0x41, onStates(dev)));
                }
                r = new int[]{0xFF, result};
                break;
            }
            case 0x02: // all lights off
            case 0x03: { // one room's lights off: FF 00 area
                for (GatewayModel.Light l : model.lights) {
                    if (op == 0x02 || l.area == at(d, 2)) {
                        l.on = false;
                    }
                }
                r = new int[]{0xFF, 1};
                pushes.add(push(LIGHT, 0x41, onStates(LIGHT)));
                break;
            }
            case 0x04: { // area lock: FF 00 area 1/0
                GatewayModel.Area a = model.area(at(d, 2));
                if (a != null) {
                    a.locked = at(d, 3) == 1;
                    pushes.add(push(LIGHT, 0x46, noDisturb()));
                }
                r = new int[]{0xFF, a != null ? 1 : 0};
                break;
            }
            case 0x46: // no-disturb states
                r = noDisturb();
                break;
            case 0x54: { // brightness: FF area dev
                GatewayModel.Light l = model.light(at(d, 1), at(d, 2));
                r = new int[]{0xFF, at(d, 1), at(d, 2), l != null && l.on ? l.brightness : 0};
                break;
            }
            case 0x9A: { // set brightness: FF area dev level
                GatewayModel.Light l = model.light(at(d, 1), at(d, 2));
                if (l != null) {
                    l.brightness = at(d, 3);
                    l.on = l.brightness > 0;
                    pushes.add(push(LIGHT, 0x54, 0xFF, l.area, l.id, l.brightness));
                    pushes.add(push(LIGHT, 0x41, onStates(LIGHT)));
                }
                r = new int[]{0xFF, l != null ? 1 : 0};
                break;
            }
            case 0x00: { // scene run: FF sceneId 00 | FF sceneId 01 01 count pieces
                if (at(d, 2) == 1) {
                    applyPieces(d, 5, at(d, 4));
                }
                for (int t : new int[]{LIGHT, CURTAIN, SOCKET}) {
                    if (!devices(t).isEmpty()) {
                        pushes.add(push(t, 0x41, onStates(t)));
                    }
                }
                r = new int[]{0xFF, 1};
                break;
            }
            case 0x83: // local scene config, kept as sent
                model.localScenes.put(dev + "/" + at(d, 0) + "/" + at(d, dev == GATEWAY ? 7 : 1), d.clone());
                r = new int[]{at(d, 0), 1};
                break;
            case 0x44: { // local scene query: switchId sceneId
                r = model.localScenes.get(dev + "/" + at(d, 0) + "/" + at(d, 1));
                if (r == null) {
                    r = dev == GATEWAY ? new int[]{at(d, 0), 0, 0, 0, 0xFF, 0xFF, 0xFF, at(d, 1), 0}
                            : new int[]{at(d, 0), at(d, 1), 0};
                }
                break;
            }
            case 0x5A: { // switch options query: switchId type
                GatewayModel.Switch sw = findSwitch(dev, at(d, 0));
                int[] opts = sw != null ? sw.optionBytes : new int[2];
                r = new int[10 + opts.length];
                r[0] = at(d, 0);
                for (int i = 0; sw != null && i < 8; i++) {
                    r[1 + i] = Integer.parseInt(sw.devId.substring(2 * i, 2 * i + 2), 16);
                }
                r[9] = dev;
                System.arraycopy(opts, 0, r, 10, opts.length);
                break;
            }
            case 0x9C: { // switch options config: switchId devId(8) type map options
                GatewayModel.Switch sw = findSwitch(dev, at(d, 0));
                if (sw != null && sw.offline) {
                    return;
                }
                if (sw != null && d.length >= 12) {
                    sw.optionBytes = Arrays.copyOfRange(d, 10, d.length);
                }
                r = new int[]{at(d, 0), sw != null ? 1 : 0};
                break;
            }
            case 0x45: { // does the switch exist
                boolean exists = findSwitch(dev, at(d, 0)) != null;
                for (GatewayModel.Cpm c : model.cpms) {
                    exists |= dev == CPM && c.id == at(d, 0);
                }
                r = new int[]{at(d, 0), exists ? 1 : 0};
                break;
            }
            case 0x0B: // fresh air control: 01 00 area code
            case 0x56: { // fresh air state
                GatewayModel.Ven v = GatewayModel.find(model.vens, at(d, 2), 1);
                if (op == 0x0B && v != null) {
                    int code = at(d, 3);
                    if (code == 1 || code == 2) {
                        v.on = code == 1;
                    } else if (code >= 3 && code <= 5) {
                        v.mode = code;
                    } else if (code >= 6 && code <= 9) {
                        v.speed = code;
                    }
                    pushes.add(push(VEN, 0x56, venState(v)));
                }
                r = op == 0x0B ? d : venState(v);
                break;
            }
            case 0x0C: // air conditioner control: 01 01 area funId order
            case 0x55: { // air conditioner state (funId 11)
                GatewayModel.Air a = air(at(d, 2));
                if (op == 0x0C && a != null) {
                    int fun = at(d, 3);
                    int order = at(d, 4);
                    if (fun == 1) {
                        a.on = order == 1;
                    } else if (fun == 2) {
                        a.temperature = order;
                    } else if (fun == 3) {
                        a.mode = order;
                    } else if (fun == 4) {
                        a.speed = order;
                    }
                    pushes.add(push(AIR, 0x55, airState(a)));
                }
                r = op == 0x0C ? d : airState(a);
                break;
            }
            case 0x0D: // music control: ver 00 area line code
            case 0x57: { // music state, answering the code asked for
                GatewayModel.Music m = GatewayModel.find(model.musics, at(d, 2), 1);
                int line = at(d, 3);
                int code = at(d, 4);
                if (op == 0x0D && m != null) {
                    int asked = 0x14;
                    if (line == 0x10) {
                        m.on = code == 2 || code == 3;
                        m.playing &= m.on;
                    } else if (line == 0x30) {
                        m.volume = code <= 20 ? 0 : Math.min(15, code - 20);
                    } else if (code >= 1 && code <= 3) {
                        m.source = code;
                    } else if (code == 7 || code == 8) {
                        int n = Math.max(1, m.tracks.size());
                        m.track = (m.track + (code == 8 ? 1 : n - 1)) % n;
                        asked = 0x0F;
                    } else if (code >= 9 && code <= 0x0B) {
                        m.loop = code - 9;
                        asked = 0x10;
                    } else if (code == 5 || code == 6 || (code >= 0x0C && code <= 0x0E)) {
                        m.playing = code != 6;
                        asked = 0x10;
                    }
                    pushes.add(push(MUSIC, 0x57, musicState(m, at(d, 0), at(d, 2), 0x20, asked)));
                }
                r = op == 0x0D ? d : musicState(m, at(d, 0), at(d, 2), line, code);
                break;
            }
            case 0x0F: { // door lock behind a converter: pid 00 area order (1 open, 0 closed); reply pid 00 area state
                GatewayModel.Cpm c = cpm(at(d, 0));
                r = new int[]{at(d, 0), 0, at(d, 2), 0};
                for (GatewayModel.Dev x : c != null ? c.devices : new ArrayList<GatewayModel.Dev>()) {
                    if (x.area == at(d, 2)) {
                        x.on = at(d, 3) == 1;
                        r[3] = x.on ? 1 : 0;
                    }
                }
                break;
            }
            case 0x0A: { // curtain motor: devId pos area 00 action; the reply is its state
                GatewayModel.Window w = GatewayModel.find(model.windows, at(d, 2), at(d, 0));
                if (w == null) {
                    r = new int[]{at(d, 0), 0, at(d, 2), 0, 0};
                    break;
                }
                int action = at(d, 4);
                if (action == 1 || action == 2) {
                    w.position = action == 1 ? 100 : 0;
                    w.state = action;
                } else if (action == 3) {
                    w.state = 3;
                } else if (action == 4) {
                    w.position = at(d, 1);
                    w.state = w.position > 0 ? 1 : 2;
                }
                w.on = w.position > 0;
                r = new int[]{w.id, w.position, w.area, w.state, 0};
                break;
            }
            case 0x6F: { // alarm IO query: area
                GatewayModel.Area a = model.area(at(d, 0));
                r = new int[7];
                r[0] = at(d, 0);
                if (a != null) {
                    System.arraycopy(a.alarmIo, 0, r, 1, Math.min(6, a.alarmIo.length));
                }
                break;
            }
            case 0xAF: { // alarm IO set: area io1 io2 alert useScene inverse n6
                GatewayModel.Area a = model.area(at(d, 0));
                if (a != null && d.length >= 7) {
                    a.alarmIo = Arrays.copyOfRange(d, 1, 7);
                }
                r = d;
                break;
            }
            case 0x72: { // CPM protocol get: pid
                GatewayModel.Cpm c = cpm(at(d, 0));
                r = new int[5];
                r[0] = at(d, 0);
                if (c != null) {
                    System.arraycopy(c.protocol, 0, r, 1, Math.min(4, c.protocol.length));
                }
                break;
            }
            case 0xA5: { // CPM protocol set: pid type model baud verify
                GatewayModel.Cpm c = cpm(at(d, 0));
                if (c != null && d.length >= 5) {
                    c.protocol = Arrays.copyOfRange(d, 1, 5);
                }
                r = d;
                break;
            }
            case 0xA3: // CPM add sub-device: pid devId area 00 00
            case 0xA4: { // CPM delete sub-device: pid area devId 00 00
                GatewayModel.Cpm c = cpm(at(d, 0));
                int area = at(d, op == 0xA3 ? 2 : 1);
                int id = at(d, op == 0xA3 ? 1 : 2);
                if (c != null) {
                    GatewayModel.Air x = GatewayModel.find(c.devices, area, id);
                    if (op == 0xA4) {
                        c.devices.remove(x);
                    } else if (x == null) {
                        x = new GatewayModel.Air();
                        x.area = area;
                        x.id = id;
                        c.devices.add(x);
                    }
                }
                r = d;
                break;
            }
            case 0xA6: { // CPM init: cpmId; back to no protocol and no mapped devices
                GatewayModel.Cpm c = cpm(at(d, 0));
                if (c != null) {
                    c.protocol = new int[4];
                    c.devices.clear();
                }
                r = d;
                break;
            }
            case 0x70: { // scene trigger get: devId sceneId
                r = model.sceneTriggers.get(at(d, 0) + "/" + at(d, 1));
                if (r == null) {
                    r = new int[]{at(d, 0), at(d, 1), 0, 0, 0, 0, 0, 0, 2, 1, 1};
                }
                break;
            }
            case 0xA0: // scene trigger set: the 11 bytes
                model.sceneTriggers.put(at(d, 0) + "/" + at(d, 1), d.clone());
                r = d;
                break;
            case 0x4E: // working mode: 0 setup, 1 AP, 2 client, 3 WAN
                r = new int[]{0xFF, model.workingMode};
                break;
            case 0x80: // gateway config, taken in setup mode only: FF mode(0 wireless/1 AP/2 wired) server(1/0)
                if (model.workingMode == 0) {
                    model.setupState = new int[]{at(d, 1), at(d, 2)};
                }
                r = new int[]{0xFF, model.workingMode == 0 ? 1 : 0};
                break;
            case 0xFF: // heartbeat
                r = new int[]{1, 1, 1};
                break;
            default: // anything else: acknowledged with its own data
                r = d;
                break;
        }
        replies.add(frame(f[2], f[4], f[5], dev, op, r));
    }

    private int[] push(int dev, int op, int... data) {
        pushSeq = pushSeq % 255 + 1;
        return frame(TYPE_STATE, 0, pushSeq, dev, op, data);
    }

    private List<? extends GatewayModel.Dev> devices(int type) {
        switch (type) {
            case LIGHT:
                return model.lights;
            case CURTAIN:
                return model.curtains;
            case SOCKET:
                return model.sockets;
            case VEN:
                return model.vens;
            case AIR:
                return model.airs;
            case MUSIC:
                return model.musics;
            case WINDOW:
                return model.windows;
            default:
                return Collections.emptyList();
        }
    }

    private List<GatewayModel.Switch> switches(int type) {
        switch (type) {
            case EXISTENCE:
                return model.existence;
            case LANDING:
                return model.landing;
            case CONVERTER:
                return model.converters;
            default:
                return Collections.emptyList();
        }
    }

    private GatewayModel.Switch findSwitch(int type, int id) {
        for (GatewayModel.Switch sw : switches(type)) {
            if (sw.id == id) {
                return sw;
            }
        }
        return null;
    }

    /** The area's air conditioner: a plain one, else one behind a protocol converter. */
    private GatewayModel.Air air(int area) {
        GatewayModel.Air a = GatewayModel.find(model.airs, area, 1);
        for (GatewayModel.Cpm c : model.cpms) {
            for (GatewayModel.Air x : c.devices) {
                if (a == null && x.area == area) {
                    a = x;
                }
            }
        }
        return a;
    }

    private GatewayModel.Cpm cpm(int id) {
        for (GatewayModel.Cpm c : model.cpms) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    private static void setOn(GatewayModel.Dev x, boolean on) {
        x.on = on;
        if (on && x instanceof GatewayModel.Light && ((GatewayModel.Light) x).dimmable()
                && ((GatewayModel.Light) x).brightness == 0) {
            ((GatewayModel.Light) x).brightness = 100;
        }
    }

    /** [flag, type, rooms, (area, existBitmap, dimmableBitmap)*, pad]; CPM: [flag, A5, n, ids, pad]. */
    private int[] deviceList(int type) {
        List<Integer> x = new ArrayList<>();
        x.add(0x01);
        x.add(type);
        if (type == CPM) {
            x.add(model.cpms.size());
            for (GatewayModel.Cpm c : model.cpms) {
                x.add(c.id);
            }
        } else {
            Map<Integer, int[]> rooms = new TreeMap<>();
            for (GatewayModel.Dev dv : devices(type)) {
                int[] bits = rooms.get(dv.area);
                if (bits == null) {
                    bits = new int[2];
                    rooms.put(dv.area, bits);
                }
                bits[0] |= 1 << (dv.id - 1);
                if (dv instanceof GatewayModel.Light && ((GatewayModel.Light) dv).dimmable()) {
                    bits[1] |= 1 << (dv.id - 1);
                }
            }
            x.add(rooms.size());
            for (Map.Entry<Integer, int[]> e : rooms.entrySet()) {
                x.add(e.getKey());
                x.add(e.getValue()[0]);
                x.add(e.getValue()[1]);
            }
        }
        x.add(0x00); // the app skips the last data byte (comms.md 6.3)
        return toArray(x);
    }

    /** [FF, type, rooms, (area, onBitmap)*] for lights, curtains (open) or sockets. */
    private int[] onStates(int type) {
        Map<Integer, Integer> rooms = new TreeMap<>();
        for (GatewayModel.Dev dv : devices(type)) {
            Integer bits = rooms.get(dv.area);
            rooms.put(dv.area, (bits == null ? 0 : bits) | (dv.on ? 1 << (dv.id - 1) : 0));
        }
        List<Integer> x = new ArrayList<>();
        x.add(0xFF);
        x.add(type);
        x.add(rooms.size());
        for (Map.Entry<Integer, Integer> e : rooms.entrySet()) {
            x.add(e.getKey());
            x.add(e.getValue());
        }
        return toArray(x);
    }

    /**
     * [type, floors, (floor, rooms, status*)*], status 1 = locked. The app keys a room by its place
     * in the list (comms.md 6.3), so one block lists every area id from 1 up.
     */
    private int[] noDisturb() {
        int max = 0;
        for (GatewayModel.Area a : model.areas) {
            max = Math.max(max, a.id);
        }
        int[] r = new int[4 + max];
        r[0] = LIGHT;
        r[1] = 1;
        r[3] = max;
        for (GatewayModel.Area a : model.areas) {
            r[3 + a.id] = a.locked ? 1 : 0;
        }
        return r;
    }

    /**
     * D[1] bits, high first: power, auto, manual, timer, stop, low, mid, high (VenControlPage maps
     * them onto the switch, the mode buttons, then the last speed button (stop) and the others).
     */
    private static int[] venState(GatewayModel.Ven v) {
        if (v == null) {
            return new int[10];
        }
        int bits = (v.on ? 0x80 : 0) | (v.mode == 3 ? 0x40 : 0) | (v.mode == 4 ? 0x20 : 0)
                | (v.mode == 5 ? 0x10 : 0) | (v.speed == 6 ? 0x08 : 0) | (v.speed == 7 ? 0x04 : 0)
                | (v.speed == 8 ? 0x02 : 0) | (v.speed == 9 ? 0x01 : 0);
        return new int[]{0x01, bits, v.temperature, v.humidity, 0, 0, 0, v.pm25, 0, 0};
    }

    /**
     * D[3]: mode in bits 7-4, speed 001/010/011 (low/mid/high, the codes the page matches against its
     * high, mid, low buttons) in bits 3-1, power in bit 0.
     */
    private static int[] airState(GatewayModel.Air a) {
        if (a == null) {
            return new int[7];
        }
        int bits = (a.mode << 4) | (a.speed & 0x07) << 1 | (a.on ? 1 : 0);
        return new int[]{0x01, a.area, a.id, bits, a.temperature, a.humidity, 0};
    }

    /** [ver, status, area, line, code, name...]; the app reads the kind of answer from D[4]. */
    private static int[] musicState(GatewayModel.Music m, int ver, int area, int line, int code) {
        List<Integer> x = new ArrayList<>();
        int status = 0;
        if (m != null && code == 0x10) { // play 01 playing / 10 paused, then loop mode
            status = (m.playing ? 0x40 : 0x80) | (m.loop << 4);
        } else if (m != null && code == 0x14) { // volume, source, power (1 = on, as MusicState reads bit 0)
            status = (m.volume << 4) | (m.source << 2) | (m.on ? 1 : 0);
        } else if (m != null && code == 0x17) {
            status = m.volume;
        }
        x.add(ver);
        x.add(status);
        x.add(area);
        x.add(line);
        x.add(code);
        if (m != null && code == 0x0F && m.track < m.tracks.size()) {
            for (byte b : m.tracks.get(m.track).getBytes(StandardCharsets.UTF_8)) {
                x.add(b & 0xFF);
            }
        }
        return toArray(x);
    }

    /** Scene pieces: [devType, n, 3*n bytes] each (air: n/2 blocks of 6 bytes). */
    private void applyPieces(int[] d, int pos, int count) {
        for (int k = 0; k < count && pos + 1 < d.length; k++) {
            int type = d[pos++];
            int n = d[pos++];
            if (type == AIR) {
                for (int j = 0; j < n / 2; j++, pos += 6) {
                    GatewayModel.Air a = GatewayModel.find(model.airs, at(d, pos), 1);
                    if (a != null) {
                        a.on = at(d, pos + 2) == 0x55;
                    }
                }
                continue;
            }
            for (int j = 0; j < n; j++, pos += 3) {
                int area = at(d, pos);
                int b = at(d, pos + 1);
                int c = at(d, pos + 2);
                if (type == LIGHT || type == CURTAIN || type == SOCKET) {
                    for (int i = 0; i < 8; i++) {
                        GatewayModel.Dev x = GatewayModel.find(devices(type), area, i + 1);
                        if (x != null && (b >> i & 1) == 1) {
                            setOn(x, (c >> i & 1) == 1);
                        }
                    }
                } else if (type == 0x06) { // dimmable: area, dev, brightness (bit 7 = fade out)
                    GatewayModel.Light l = model.light(area, b);
                    if (l != null) {
                        l.brightness = c & 0x7F;
                        l.on = l.brightness > 0;
                    }
                } else if (type == WINDOW) { // area, devId, position
                    GatewayModel.Window w = GatewayModel.find(model.windows, area, b);
                    if (w != null) {
                        w.position = c;
                        w.state = c > 0 ? 1 : 2;
                        w.on = c > 0;
                    }
                } else if (type == MUSIC || type == VEN) {
                    GatewayModel.Dev x = GatewayModel.find(devices(type), area, 1);
                    if (x != null) {
                        x.on = type == MUSIC ? c == 1 : (c & 1) == 1;
                    }
                }
            }
        }
    }

    private static int[] toArray(List<Integer> x) {
        int[] r = new int[x.size()];
        for (int i = 0; i < r.length; i++) {
            r[i] = x.get(i);
        }
        return r;
    }
}
