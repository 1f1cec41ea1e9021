package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device model of the gateway stand-in (see GatewayStandIn), read from gateway-devices.json with
 * gson. Fields are public so tests can read them; lock on the model object while reading if the
 * app may be changing it.
 */
public class GatewayModel {

    /** 16 hex digits, sent as the 8-byte gateway id. */
    public String gatewayId = "0011223344556677";
    public List<Area> areas = new ArrayList<>();
    /** After loading, a "colour" light is 4 dimmable channels (id..id+3) and a "ct" light 2. */
    public List<Light> lights = new ArrayList<>();
    public List<Dev> curtains = new ArrayList<>();
    public List<Dev> sockets = new ArrayList<>();
    public List<Ven> vens = new ArrayList<>();
    public List<Air> airs = new ArrayList<>();
    public List<Music> musics = new ArrayList<>();
    public List<Window> windows = new ArrayList<>();
    public List<Cpm> cpms = new ArrayList<>();
    public List<Switch> existence = new ArrayList<>();
    public List<Switch> landing = new ArrayList<>();
    public List<Switch> converters = new ArrayList<>();
    /** Wall panels: device type (1 scene, 2 light, 4 socket, 5 and 8 combo) to switch ids (a panel's id is its area). */
    public Map<Integer, List<Integer>> panels = new HashMap<>();
    /** Key "devType/switchId/sceneId" (decimal), value the op-0x83 payload as the app sent it. */
    public Map<String, int[]> localScenes = new HashMap<>();
    /** Key "devId/sceneId", value the 11 bytes of op 0xA0. */
    public Map<String, int[]> sceneTriggers = new HashMap<>();
    /** Working mode (op 0x4E): 0 setup (after a reset), 1 AP, 2 client, 3 WAN. */
    public int workingMode = 2;
    /** Op 0x80 as taken in setup mode: mode (0 wireless, 1 AP, 2 wired), server (1/0); null until then. */
    public int[] setupState;
    /** The network settings from the setup form (field to value), applied at the last reboot. */
    public Map<String, String> network = new HashMap<>();
    public int reboots;

    public static class Area {
        public int id;
        public int floor;
        /** No-disturb (area lock). */
        public boolean locked;
        /** io1, io2, alert, useScene, inverse, n6 (ops 0x6F / 0xAF). */
        public int[] alarmIo = {1, 2, 0, 0, 0, 0};
    }

    public static class Dev {
        public int area;
        public int id = 1;
        /** Light/socket on, curtain open, appliance powered, lock open. */
        public boolean on;
    }

    public static class Light extends Dev {
        /** null (on/off), "dimmable", "colour" (alpha, red, blue, green) or "ct" (brightness, temperature). */
        public String kind;
        public int brightness;

        public boolean dimmable() {
            return kind != null;
        }
    }

    public static class Window extends Dev {
        public int position;
        /** 1 open, 2 closed, 3 stopped. */
        public int state = 2;
    }

    public static class Ven extends Dev {
        /** 3 auto, 4 manual, 5 timer. */
        public int mode = 4;
        /** 6 stop, 7 low, 8 mid, 9 high. */
        public int speed = 7;
        public int temperature = 24;
        public int humidity = 50;
        public int pm25 = 35;
    }

    public static class Air extends Dev {
        /** 1 cool, 2 heat, 3 fan, 4 dry, 5 auto. */
        public int mode = 1;
        /** 1 low, 2 mid, 3 high. */
        public int speed = 1;
        public int temperature = 26;
        public int humidity = 50;
    }

    public static class Music extends Dev {
        /** 1 local, 2 bluetooth, 3 aux. */
        public int source = 1;
        /** 0-15. */
        public int volume = 8;
        public boolean playing;
        /** 0 list, 1 single, 2 random. */
        public int loop;
        public int track;
        public List<String> tracks = new ArrayList<>();
    }

    public static class Cpm {
        public int id;
        /** type, model, baud, verify (ops 0x72 / 0xA5). */
        public int[] protocol = {0, 0, 0, 0};
        /** Sub-devices; an air conditioner behind the converter answers the air frames of its area. */
        public List<Air> devices = new ArrayList<>();
    }

    /** A presence sensor (EXISTENCE), light sensor/switch (LANDING) or protocol converter. */
    public static class Switch {
        public int id;
        public int area;
        /** 16 hex digits. */
        public String devId = "0000000000000000";
        public Options options = new Options();
        /** Option map and blocks as sent in op 0x5A (from options, then from each op 0x9C). */
        public transient int[] optionBytes;
        /** Out of reach (unpowered): the gateway gets no answer from it, so it answers no op 0x9C. */
        public boolean offline;
    }

    /** Switch options; each one present is sent, in the app's layout (CliPtlMsg.getSwitchOptions). */
    public static class Options {
        public Integer area;
        /** count, bitmap. */
        public int[] scenario;
        /** current, threshold... (16 bit each). */
        public int[] lightSensor;
        public Integer delay;
        /** (port, area, device) each. */
        public int[][] ports;
        /** supported bitmap, then one bitmap per threshold. */
        public int[] presenceAction;
        /** type, brand, model, baud code. */
        public int[] converter;

        int[] encode() {
            List<Integer> out = new ArrayList<>();
            int map = 0;
            out.add(0);
            out.add(0);
            if (area != null) {
                map |= 0x01;
                block(out, 0x00, area);
            }
            if (scenario != null) {
                map |= 0x10;
                block(out, 0x04, scenario);
            }
            if (lightSensor != null) {
                map |= 0x40;
                int[] d = new int[lightSensor.length * 2];
                for (int i = 0; i < lightSensor.length; i++) {
                    d[2 * i] = lightSensor[i] >> 8;
                    d[2 * i + 1] = lightSensor[i] & 0xFF;
                }
                block(out, 0x06, d);
            }
            if (delay != null) {
                map |= 0x100;
                block(out, 0x08, delay);
            }
            if (ports != null) {
                map |= 0x200;
                int[] d = new int[ports.length * 3];
                for (int i = 0; i < ports.length; i++) {
                    System.arraycopy(ports[i], 0, d, 3 * i, 3);
                }
                block(out, 0x09, d);
            }
            if (presenceAction != null) {
                map |= 0x400;
                block(out, 0x0A, presenceAction);
            }
            if (converter != null) {
                map |= 0x800;
                block(out, 0x0B, converter[0] >> 8, converter[0] & 0xFF, converter[1] >> 8,
                        converter[1] & 0xFF, converter[2] >> 8, converter[2] & 0xFF, converter[3]);
            }
            out.set(0, map >> 8);
            out.set(1, map & 0xFF);
            int[] r = new int[out.size()];
            for (int i = 0; i < r.length; i++) {
                r[i] = out.get(i);
            }
            return r;
        }

        private static void block(List<Integer> out, int type, int... data) {
            out.add(type);
            out.add(data.length);
            for (int b : data) {
                out.add(b);
            }
        }
    }

    /** Data of option block optType in optionBytes, or null. */
    public static int[] option(int[] optionBytes, int optType) {
        int pos = 2;
        while (pos + 1 < optionBytes.length) {
            int type = optionBytes[pos];
            int len = optionBytes[pos + 1];
            if (type == optType && pos + 2 + len <= optionBytes.length) {
                int[] d = new int[len];
                System.arraycopy(optionBytes, pos + 2, d, 0, len);
                return d;
            }
            pos += 2 + len;
        }
        return null;
    }

    public static GatewayModel load(String path) throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8)) {
            GatewayModel m = new Gson().fromJson(r, GatewayModel.class);
            List<Light> expanded = new ArrayList<>();
            for (Light l : m.lights) {
                int channels = "colour".equals(l.kind) ? 4 : "ct".equals(l.kind) ? 2 : 1;
                for (int c = 0; c < channels; c++) {
                    Light ch = new Light();
                    ch.area = l.area;
                    ch.id = l.id + c;
                    ch.kind = l.kind;
                    ch.on = l.on;
                    ch.brightness = l.brightness;
                    expanded.add(ch);
                }
            }
            m.lights = expanded;
            for (List<Switch> list : m.switchLists()) {
                for (Switch s : list) {
                    s.optionBytes = s.options.encode();
                }
            }
            return m;
        }
    }

    List<List<Switch>> switchLists() {
        List<List<Switch>> r = new ArrayList<>();
        r.add(existence);
        r.add(landing);
        r.add(converters);
        return r;
    }

    /** The device with this area and id in list, or null. */
    public static <T extends Dev> T find(List<T> list, int area, int id) {
        for (T d : list) {
            if (d.area == area && d.id == id) {
                return d;
            }
        }
        return null;
    }

    public Light light(int area, int id) {
        return find(lights, area, id);
    }

    public Area area(int id) {
        for (Area a : areas) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }
}
