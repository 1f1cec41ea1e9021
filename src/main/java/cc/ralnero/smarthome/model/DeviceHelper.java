/*
 * Acts as a static facade between gateway protocol results and the per-type database classes, so
 * callers never reach those classes directly. The batch update methods flatten nested
 * SparseArrays, keyed first by area id and then by device id, into bean lists and hand each list
 * to the matching Db class in a single call. The query, rename and image methods forward their
 * arguments unchanged. The camera methods combine the device and channel tables, for example
 * grouping channels under their device by serial number and sorting them by id. The class keeps no
 * fields, so all state lives in the Db classes.
 */
package cc.ralnero.smarthome.model;

import android.util.SparseArray;

import cc.ralnero.smarthome.bean.AirItem;
import cc.ralnero.smarthome.bean.CPMDevItem;
import cc.ralnero.smarthome.bean.CPMItem;
import cc.ralnero.smarthome.bean.CurtainItem;
import cc.ralnero.smarthome.bean.DimmableLightItem;
import cc.ralnero.smarthome.bean.LightItem;
import cc.ralnero.smarthome.bean.MusicItem;
import cc.ralnero.smarthome.bean.SocketItem;
import cc.ralnero.smarthome.bean.SwitchItem;
import cc.ralnero.smarthome.bean.VenItem;
import cc.ralnero.smarthome.bean.WindowsItem;
import cc.ralnero.smarthome.cam.Channel;
import cc.ralnero.smarthome.cam.Device;
import cc.ralnero.smarthome.db.AirDb;
import cc.ralnero.smarthome.db.AreaDb;
import cc.ralnero.smarthome.db.CPMDb;
import cc.ralnero.smarthome.db.CPMDevDb;
import cc.ralnero.smarthome.db.CurtainDb;
import cc.ralnero.smarthome.db.ExistenceDb;
import cc.ralnero.smarthome.db.LandingDb;
import cc.ralnero.smarthome.db.LightDb;
import cc.ralnero.smarthome.db.MusicDb;
import cc.ralnero.smarthome.db.ProtocolConverterDb;
import cc.ralnero.smarthome.db.SocketDb;
import cc.ralnero.smarthome.db.VenDb;
import cc.ralnero.smarthome.db.WindowsDb;
import cc.ralnero.smarthome.db.XmCamChannelDb;
import cc.ralnero.smarthome.db.XmCamDeviceDb;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDimmableState;
import cc.ralnero.smarthome.protocol.withgateway.SwOptProtocolConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceHelper {
    
    /**
     * Queries each of eight device Db classes for its set of area ids and forwards all eight to
     * the overload below in the fixed order light, curtain, socket, ven, air, music, windows, cpm.
     */
    public static void updateAreaDb() {
        LinkedHashSet<Integer> lightSet = LightDb.queryAreaIdWhichHasLight();
        LinkedHashSet<Integer> curtainSet = CurtainDb.queryAreaIdWhichHasCurtain();
        LinkedHashSet<Integer> socketet = SocketDb.queryAreaIdWhichHasSocket();
        LinkedHashSet<Integer> venSet = VenDb.queryAreaIdWhichHasVen();
        LinkedHashSet<Integer> airSet = AirDb.queryAreaIdWhichHasAir();
        LinkedHashSet<Integer> musicSet = MusicDb.queryAreaIdWhichHasMusic();
        LinkedHashSet<Integer> windowsSet = WindowsDb.queryAreaIdWhichHasWindows();
        LinkedHashSet<Integer> cpmSet = CPMDb.queryAreaIdWhichHasCPM();
        updateAreaDb(lightSet, curtainSet, socketet, venSet, airSet, musicSet, windowsSet, cpmSet);
    }
    
    /**
     * Callers that already hold the eight sets can call this overload and skip the queries above.
     * The parameters are positional, so a set passed in the wrong slot is stored under the wrong
     * device type.
     */
    public static void updateAreaDb(Set<Integer> lightSet, Set<Integer> curtainSet,
            Set<Integer> socketSet, Set<Integer> venSet, Set<Integer> airSet, Set<Integer> musicSet,
            Set<Integer> windowsSet, Set<Integer> cpmSet) {
        AreaDb.updateArea(lightSet, curtainSet, socketSet, venSet, airSet, musicSet, windowsSet, cpmSet);
    }
    
    /**
     * Only the keys are read here and the CliPtlDimmableState values are ignored. For example, an
     * input of area 3 holding devices 1 and 2 produces CurtainItem(1, 3) and CurtainItem(2, 3).
     * The whole list goes to CurtainDb in one call, so an empty input still results in a call with
     * an empty list.
     */
    public static void updateCurtainDb(SparseArray<SparseArray<CliPtlDimmableState>> list) {
        List<CurtainItem> arrayList = new ArrayList<CurtainItem>();
        for (int i = 0; i < list.size(); i++) {
            int areaId = list.keyAt(i);
            // The key came from keyAt(i), so get(areaId) returns the same entry as valueAt(i).
            SparseArray<CliPtlDimmableState> subList = list.get(areaId);
            for (int j = 0; j < subList.size(); j++) {
                int id = subList.keyAt(j);
                arrayList.add(new CurtainItem(id, areaId));
            }
        }
        CurtainDb.updateCurtains(arrayList);
    }
    
    /**
     * Uses the same traversal as updateCurtainDb, but here the inner value picks the bean type.
     * ENABLED yields a DimmableLightItem, and any other value, including null, yields a plain
     * LightItem. Both kinds share one list and one LightDb call.
     */
    public static void updateLightDb(SparseArray<SparseArray<CliPtlDimmableState>> list) {
        List<LightItem> arrayList = new ArrayList<LightItem>();
        for (int i = 0; i < list.size(); i++) {
            int areaId = list.keyAt(i);
            SparseArray<CliPtlDimmableState> subList = list.get(areaId);
            for (int j = 0; j < subList.size(); j++) {
                int id = subList.keyAt(j);
                CliPtlDimmableState state = subList.valueAt(j);
                if (state == CliPtlDimmableState.ENABLED) {
                    arrayList.add(new DimmableLightItem(id, areaId));
                } else {
                    arrayList.add(new LightItem(id, areaId));
                }
            }
        }
        LightDb.updateLights(arrayList);
    }
    
    /**
     * Builds one SocketItem per inner key, tagged with its outer area id; the state values are
     * unused.
     */
    public static void updateSocketDb(SparseArray<SparseArray<CliPtlDimmableState>> list) {
        List<SocketItem> arrayList = new ArrayList<SocketItem>();
        for (int i = 0; i < list.size(); i++) {
            int areaId = list.keyAt(i);
            SparseArray<CliPtlDimmableState> subList = list.get(areaId);
            for (int j = 0; j < subList.size(); j++) {
                int id = subList.keyAt(j);
                arrayList.add(new SocketItem(id, areaId));
            }
        }
        SocketDb.updateSockets(arrayList);
    }
    
    /**
     * Builds one CPMItem per inner key with its area id and ignores the state values.
     */
    public static void updateCPMDb(SparseArray<SparseArray<CliPtlDimmableState>> list) {
        List<CPMItem> arrayList = new ArrayList<CPMItem>();
        for (int i = 0; i < list.size(); i++) {
            int areaId = list.keyAt(i);
            SparseArray<CliPtlDimmableState> subList = list.get(areaId);
            for (int j = 0; j < subList.size(); j++) {
                int id = subList.keyAt(j);
                arrayList.add(new CPMItem(id, areaId));
            }
        }
        CPMDb.updateCPMs(arrayList);
    }
    
    
    /**
     * Builds one VenItem per inner key with its area id and ignores the state values.
     */
    public static void updateVenDb(SparseArray<SparseArray<CliPtlDimmableState>> list) {
        List<VenItem> arrayList = new ArrayList<VenItem>();
        for (int i = 0; i < list.size(); i++) {
            int areaId = list.keyAt(i);
            SparseArray<CliPtlDimmableState> subList = list.get(areaId);
            for (int j = 0; j < subList.size(); j++) {
                int id = subList.keyAt(j);
                arrayList.add(new VenItem(id, areaId));
            }
        }
        VenDb.updateVens(arrayList);
    }
    
    /**
     * Builds one AirItem per inner key with its area id. Unlike the curtain, light and socket
     * updates, the batch is written through AirDb.updateArea.
     */
    public static void updateAirDb(SparseArray<SparseArray<CliPtlDimmableState>> list) {
        List<AirItem> arrayList = new ArrayList<AirItem>();
        for (int i = 0; i < list.size(); i++) {
            int areaId = list.keyAt(i);
            SparseArray<CliPtlDimmableState> subList = list.get(areaId);
            for (int j = 0; j < subList.size(); j++) {
                int id = subList.keyAt(j);
                arrayList.add(new AirItem(id, areaId));
            }
        }
        AirDb.updateArea(arrayList);
    }
    
    /**
     * Builds one MusicItem per inner key and writes the batch through MusicDb.updateArea.
     */
    public static void updateMusicDb(SparseArray<SparseArray<CliPtlDimmableState>> list) {
        List<MusicItem> arrayList = new ArrayList<MusicItem>();
        for (int i = 0; i < list.size(); i++) {
            int areaId = list.keyAt(i);
            SparseArray<CliPtlDimmableState> subList = list.get(areaId);
            for (int j = 0; j < subList.size(); j++) {
                int id = subList.keyAt(j);
                arrayList.add(new MusicItem(id, areaId));
            }
        }
        MusicDb.updateArea(arrayList);
    }
    
    /**
     * Builds one WindowsItem per inner key and writes the batch through WindowsDb.updateArea.
     */
    public static void updateWindowDb(SparseArray<SparseArray<CliPtlDimmableState>> list) {
        List<WindowsItem> arrayList = new ArrayList<WindowsItem>();
        for (int i = 0; i < list.size(); i++) {
            int areaId = list.keyAt(i);
            SparseArray<CliPtlDimmableState> subList = list.get(areaId);
            for (int j = 0; j < subList.size(); j++) {
                int id = subList.keyAt(j);
                arrayList.add(new WindowsItem(id, areaId));
            }
        }
        WindowsDb.updateArea(arrayList);
    }
    
    /**
     * Here each area maps to a HashSet of ids instead of a state map. Every id becomes a
     * SwitchItem of category EXISTENCE with a null name in its area. HashSet iteration order is
     * unspecified, so the order of ids within one area can differ between runs.
     */
    public static void updateExistenceDb(SparseArray<HashSet<Integer>> list) {
        List<SwitchItem> arrayList = new ArrayList<SwitchItem>();
        for (int i = 0; i < list.size(); i++) {
            int areaId = list.keyAt(i);
            HashSet<Integer> set = list.valueAt(i);
            Iterator<Integer> iter = set.iterator();
            while (iter.hasNext()) {
                int id = iter.next();
                arrayList.add(new SwitchItem(id, DevCategory.EXISTENCE, null, areaId));
            }
        }
        ExistenceDb.updateExistence(arrayList);
    }
    
    /*
     * add one SwitchItem to existence db
     */
    public static void updateExistenceDb(int id, String name, int areaId) {
        // Passes the given name through, whereas the SwitchItems built by the batch overload carry
        // a null name.
        ExistenceDb.updateExistence(id, name, areaId);
    }
    
    /**
     * Mirrors the existence batch update but tags each SwitchItem with category LANDING and writes
     * through LandingDb.
     */
    public static void updateLandingDb(SparseArray<HashSet<Integer>> list) {
        List<SwitchItem> arrayList = new ArrayList<SwitchItem>();
        for (int i = 0; i < list.size(); i++) {
            int areaId = list.keyAt(i);
            HashSet<Integer> set = list.valueAt(i);
            Iterator<Integer> iter = set.iterator();
            while (iter.hasNext()) {
                int id = iter.next();
                arrayList.add(new SwitchItem(id, DevCategory.LANDING, null, areaId));
            }
        }
        LandingDb.updateLanding(arrayList);
    }
    
    /*
     * add one SwitchItem to landing db
     */
    public static void updateLandingDb(int id, String name, int areaId) {
        LandingDb.updateLanding(id, name, areaId);
    }
    
    /**
     * Both protocol converter overloads forward to ProtocolConverterDb; the list form passes
     * SwOptProtocolConverter objects without turning them into beans.
     */
    public static void updateProtocolConverterDb(int id, String name, int areaId) {
        ProtocolConverterDb.updateProtocolConverter(id, name, areaId);
    }
    
    public static void updateProtocolConverterDb(List<SwOptProtocolConverter> list) {
        ProtocolConverterDb.updateProtocolConverter(list);
    }
    
    
    /*
     * query active devices
     */
    public static ArrayList<AirItem> queryActiveAirItemsInArea(int areaId) {
        return AirDb.queryActiveAirItemsInArea(areaId);
    }
    
    /**
     * areaIds is a single String holding several area ids; it is not parsed here, so its format is
     * whatever AirDb accepts.
     */
    public static ArrayList<AirItem> queryActiveAirItemsInAreas(String areaIds) {
        return AirDb.queryActiveAirItemsInAreas(areaIds);
    }
    
    public static ArrayList<VenItem> queryActiveVenItemsInArea(int areaId) {
        return VenDb.queryActiveVenItemsInArea(areaId);
    }
    
    public static ArrayList<VenItem> queryActiveVenItemsInAreas(String areaIds) {
        return VenDb.queryActiveVenItemsInAreas(areaIds);
    }
    
    public static ArrayList<WindowsItem> queryActiveWindowsItemsInArea(int areaId) {
        return WindowsDb.queryActiveWindowsItemsInArea(areaId);
    }
    
    public static ArrayList<WindowsItem> queryActiveWindowsItemsInAreas(String areaIds) {
        return WindowsDb.queryActiveWindowsItemsInAreas(areaIds);
    }
    
    public static ArrayList<MusicItem> queryActiveMusicItemsInArea(int areaId) {
        return MusicDb.queryActiveMusicItemsInArea(areaId);
    }
    
    public static ArrayList<MusicItem> queryActiveMusicItemsInAreas(String areaIds) {
        return MusicDb.queryActiveMusicItemsInAreas(areaIds);
    }
    
    public static ArrayList<CPMItem> queryActiveCPMItemsInArea(int areaId) {
        return CPMDb.queryActiveCPMItemsInArea(areaId);
    }
    
    public static ArrayList<CPMItem> queryActiveCPMItemsInAreas(String areaIds) {
        return CPMDb.queryActiveCPMItemsInAreas(areaIds);
    }
    
    public static ArrayList<CurtainItem> queryActiveCurtainItemsInArea(int areaId) {
        return CurtainDb.queryActiveCurtainItemsInArea(areaId);
    }
    
    public static ArrayList<CurtainItem> queryActiveCurtainItemsInAreas(String areaIds) {
        return CurtainDb.queryActiveCurtainItemsInAreas(areaIds);
    }
    
    /**
     * Reads WindowsDb and returns the same WindowsItem list as queryActiveWindowsItemsInArea for
     * the given area.
     */
    public static ArrayList<WindowsItem> queryActiveCurtainElectItemsInArea(int areaId) {
        return WindowsDb.queryActiveWindowsItemsInArea(areaId);
    }
    
    
    /**
     * The name lacks Active, but the call goes to the same active-item query on LightDb that the
     * other area queries use.
     */
    public static ArrayList<LightItem> queryLightItemsInArea(int areaId) {
        return LightDb.queryActiveLightItemsInArea(areaId);
    }
    
    public static ArrayList<LightItem> queryLightItemsInAreas(String areaIds) {
        return LightDb.queryActiveLightItemsInAreas(areaIds);
    }
    
    public static ArrayList<LightItem> queryActiveLightItems() {
        return LightDb.queryActiveLightItems();
    }
    
    /**
     * Takes the area id first and then the light id, the same order used by updateLightName and
     * updateLightNameAndType.
     */
    public static String queryLightName(int areaId, int id) {
        return LightDb.queryLightName(areaId, id);
    }
    
    public static ArrayList<CurtainItem> queryActiveCurtainItems() {
        return CurtainDb.queryActiveCurtainItems();
    }
    
    
    /*
     * update LightName
     */
    public static boolean updateLightName(int areaId, int id, String newName) {
        return LightDb.updataLightName(areaId, id, newName);
    }
    
    /*
     * update Light name and type
     */
    
    public static boolean updateLightNameAndType(int areaId, int id, String newName, String type) {
        // Writes the name and the type in one LightDb call and returns LightDb's boolean result.
        return LightDb.updataLightNameAndType(areaId, id, newName, type);
    }
    
    
    /*
     * update CurtainName
     */
    public static boolean updateCurtainName(int areaId, int id, String newName) {
        return CurtainDb.updataCurtainName(areaId, id, newName);
    }
    
    public static ArrayList<SocketItem> queryActiveSocketItems() {
        return SocketDb.queryActiveSocketItems();
    }
    
    public static ArrayList<VenItem> queryActiveVenItems() {
        return VenDb.queryActiveVenItems();
    }
    
    public static ArrayList<AirItem> queryActiveAirItems() {
        return AirDb.queryActiveAirItems();
    }
    
    public static ArrayList<WindowsItem> queryActiveWindowsItemItems() {
        return WindowsDb.queryActiveWindowsItems();
    }
    
    public static ArrayList<MusicItem> queryActiveMusicItems() {
        return MusicDb.queryActiveMusicItems();
    }
    
    public static ArrayList<CPMItem> queryActiveCPMItems() {
        return CPMDb.queryActiveCPMItems();
    }
    
    /**
     * Reads CPMDevDb rather than CPMDb, so it returns CPMDevItem beans and not the CPMItem list of
     * queryActiveCPMItems.
     */
    public static ArrayList<CPMDevItem> queryActiveCPMDevItems() {
        return CPMDevDb.queryActiveCPMItems();
    }
    
    public static ArrayList<SwitchItem> queryActiveExistenceItems() {
        return ExistenceDb.queryActiveExistenceItems();
    }
    
    /*
     * query Existence item by id
     */
    public static SwitchItem queryActiveExistenceItem(int id) {
        return ExistenceDb.queryActiveExistenceItem(id);
    }
    
    /*
     * query active landing items
     */
    public static ArrayList<SwitchItem> queryActiveLandingItems() {
        return LandingDb.queryActiveLandingItems();
    }
    
    /*
     * query Landing item by id
     */
    public static SwitchItem queryActiveLandingItem(int id) {
        return LandingDb.queryActiveLandingItem(id);
    }
    
    /*
     * query protocol converter item by id
     */
    public static SwitchItem queryActiveProtocolConverterItem(int id) {
        return ProtocolConverterDb.queryActiveProtocolConverterItem(id);
    }
    
    public static ArrayList<SwitchItem> queryActiveProtocolConverterItems() {
        return ProtocolConverterDb.queryActiveProtocolConverterItems();
    }
    
    public static ArrayList<SocketItem> queryActiveSocketItemsInArea(int areaId) {
        return SocketDb.queryActiveSocketItemsInArea(areaId);
    }
    
    public static ArrayList<SocketItem> queryActiveSocketItemsInAreas(String areaIds) {
        return SocketDb.queryActiveSocketItemsInAreas(areaIds);
    }
    
    /*
     * update SocketName
     */
    public static boolean updateSocketName(int areaId, int id, String newName) {
        return SocketDb.updataSocketName(areaId, id, newName);
    }
    
    /**
     * The image String is handed to SocketDb as is; this class neither loads nor checks it.
     */
    public static boolean updataSocketImage(int areaId, int id, String image) {
        return SocketDb.updataSocketImage(areaId, id, image);
    }
    
    /**
     * Air renames go through AirDb.updataSocketName, and the music and windows renames below call
     * a method of the same name on their own Db classes.
     */
    public static boolean updateAirName(int areaId, int id, String newName) {
        return AirDb.updataSocketName(areaId, id, newName);
    }
    
    public static boolean updateMusicName(int areaId, int id, String newName) {
        return MusicDb.updataSocketName(areaId, id, newName);
    }
    
    public static boolean updateVenName(int areaId, int id, String newName) {
        return VenDb.updataVenName(areaId, id, newName);
    }
    
    public static boolean updateWindowsName(int areaId, int id, String newName) {
        return WindowsDb.updataSocketName(areaId, id, newName);
    }
    
    public static boolean updateWindowsImage(int areaId, int id, String image) {
        return WindowsDb.updateWindowsImage(areaId, id, image);
    }
    
    /**
     * Returns only the ids of the active lights in one area, not beans, as a Set suited to
     * membership checks.
     */
    public static Set<Integer> queryActiveLightIdSet(int areaId) {
        return LightDb.queryActiveIdSet(areaId);
    }

    /**
     * Collects the IP of each stored camera device into a HashSet, so devices sharing an IP
     * produce a single entry. A null device list yields an empty set rather than null.
     */
    public static Set<String> queryCamDeviceIpSet() {
        Set<String> set = new HashSet<String>();
        ArrayList<Device> camDevices = XmCamDeviceDb.queryDevices();
        if (camDevices != null) {
            Iterator<Device> iter = camDevices.iterator();
            while (iter.hasNext()) {
                Device device = iter.next();
                set.add(device.getIp());
            }
        }
        return set;
    }

    /**
     * Removes the channel rows for the serial number first and then the device row, keyed by the
     * same serial number.
     */
    public static void removeCamDevice(String serialNum) {
        XmCamChannelDb.remove(serialNum);
        XmCamDeviceDb.remove(serialNum);
    }

    /**
     * Passes the device's serial number and its digChannel value to XmCamChannelDb for a batch
     * update-or-insert of that device's channels.
     */
    public static void updateOrInsertBatchCamChannels(String serialNum, int digChannel) {
        XmCamChannelDb.updateOrInsertBatchChannels(serialNum, digChannel);
    }

    /**
     * Every connection field, including username and password, goes to XmCamDeviceDb in one
     * update-or-insert call keyed by serial number.
     */
    public static void updateOrInsertCamDevice(String serialNum, String name, String ip, int port, String username,
            String password, int digChannel) {
        XmCamDeviceDb.updateOrInsert(serialNum, name, ip, port, username, password, digChannel);
    }

    /**
     * Returns XmCamDeviceDb's result for the rename, keyed by serial number.
     */
    public static boolean renameCamDevice(String serialNum, String name) {
        return XmCamDeviceDb.updateName(serialNum, name);
    }

    public static void renameCamChannel(String serialNum, int channelId, String name) {
        XmCamChannelDb.updateChannel(serialNum, channelId, name);
    }

    public static ArrayList<Device> queryCamDevices() {
        return XmCamDeviceDb.queryDevices();
    }

    /**
     * For each device, the code scans the full channel list, keeps the channels whose serial
     * number matches, and sorts them by id, costing devices × channels comparisons. For example,
     * device A with channels of id 3 and 1 maps to [1, 3]. A device without channels maps to an
     * empty list, and channels matching no device are left out. Being a HashMap, the result does
     * not keep the device query order.
     */
    public static Map<Device, List<Channel>> queryCamDeviceChannelMap() {
        ArrayList<Device> camDevices = XmCamDeviceDb.queryDevices();
        ArrayList<Channel> camChannels = XmCamChannelDb.queryChannels();
        Map<Device, List<Channel>> camDeviceChannelMap = new HashMap<Device, List<Channel>>();

        Iterator<Device> devIter = camDevices.iterator();
        while (devIter.hasNext()) {
            Device device = devIter.next();
            List<Channel> channels = new ArrayList<Channel>();
            Iterator<Channel> cIter = camChannels.iterator();
            while (cIter.hasNext()) {
                Channel channel = cIter.next();
                // equals is called on the device's serial, which must therefore be non-null; a
                // channel with a null serial simply fails to match.
                if (device.getSerialNum().equals(channel.getSerialNum())) {
                    channels.add(channel);
                }
            }
            Collections.sort(channels, new ChannelComparator());
            // Device is the map key, so later lookups rely on Device's equals and hashCode.
            camDeviceChannelMap.put(device, channels);
        }

        return camDeviceChannelMap;
    }

    /**
     * Orders channels by ascending id and returns 0 for equal ids. Explicit comparisons avoid the
     * overflow that subtracting two large ids could cause, and Collections.sort is stable, so
     * channels with equal ids keep their list order.
     */
    private static class ChannelComparator implements Comparator<Channel> {
        @Override
        public int compare(Channel lhs, Channel rhs) {
            if (lhs.getId() > rhs.getId()) {
                return 1;
            } else if (lhs.getId() < rhs.getId()) {
                return -1;
            }
            return 0;
        }
    }
}
