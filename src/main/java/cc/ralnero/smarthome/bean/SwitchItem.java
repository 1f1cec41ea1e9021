/*
 * Describes one physical switch: a fixed id and category, a name, a device id string, its room,
 * and the list of ports attached to it. The room comes from the attached area item when there is
 * one, and otherwise from the stored roomId. toString shows the name, or a numbered label when the
 * name is null.
 */
package cc.ralnero.smarthome.bean;

import cc.ralnero.smarthome.model.DevCategory;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class SwitchItem implements Serializable, DeviceInf {

    private static final long serialVersionUID = 1L;

    /**
     * Final, so the id is set once by a constructor and never changes.
     */
    @Expose
    private final int id;
    @Expose
    private String name;
    private final DevCategory switchType;
    private String switchDeviceId;

    /**
     * Null until setPorts is called; the list reference is stored as given.
     */
    private List<PortItem> ports;
    private int roomId;
    private AreaItem areaItem;

    public SwitchItem(int id, String name, int roomId, DevCategory switchType, String deviceId) {
        this.id = id;
        this.name = name;
        this.roomId = roomId;
        this.switchType = switchType;
        this.switchDeviceId = deviceId;
    }

    /**
     * switchDeviceId is assigned twice, so it ends up holding the deviceId argument. The name
     * stays null and roomId stays 0.
     */
    public SwitchItem(int id, String switchDeviceId, DevCategory switchType, String deviceId) {
        this.id = id;
        this.switchDeviceId = switchDeviceId;
        this.switchType = switchType;
        this.switchDeviceId = deviceId;
    }

    /**
     * switchDeviceId stays null with this constructor.
     */
    public SwitchItem(int id, DevCategory switchType, String name, int roomId) {
        this.id = id;
        this.switchType = switchType;
        this.name = name;
        this.roomId = roomId;

    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * An attached area item takes priority over the stored roomId.
     */
    public int getRoomId() {
        if (getAreaItem() != null) {
            return getAreaItem().getId();
        }
        return roomId;
    }

    public DevCategory getSwitchType() {
        return switchType;
    }

    public String getSwitchDeviceId() {
        return switchDeviceId;
    }

    public List<PortItem> getPorts() {
        return ports;
    }

    public void setPorts(List<PortItem> ports) {
        this.ports = ports;
    }

    public AreaItem getAreaItem() {
        return areaItem;
    }

    public void setAreaItem(AreaItem areaItem) {
        this.areaItem = areaItem;
    }

    /**
     * Example: a null name and id 7 give "开关(#7)".
     */
    @Override
    public String toString() {
        if (this.name != null) {
            return name;
        }
        return "开关(#" + this.id + ")";
    }

    public void setName(String name) {
        this.name = name;
    }
}
