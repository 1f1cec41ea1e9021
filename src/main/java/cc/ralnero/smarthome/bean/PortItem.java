/*
 * Describes one port of a multi-port switch: which switch it belongs to, its name, and the room
 * and device it is bound to. The room comes from the attached area item when there is one, and
 * otherwise from the stored roomId. Disabling the port or marking it unconfigured clears the area
 * item, device id and room id to INVALID. clone gives a shallow copy, so the copy shares the
 * switch and area objects.
 */
package cc.ralnero.smarthome.bean;

import java.io.Serializable;

public class PortItem implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Marker for "no room" or "no device"; -1 is also rejected by isInvalidDeviceId.
     */
    public final static int INVALID = -1;

    private int portId;
    private String switchDeviceId;

    private int roomId = INVALID;
    private int deviceId = INVALID;

    private String name;
    private SwitchItem switchItem;

    private AreaItem areaItem;
    private boolean disabled = false;

    /**
     * The floorId argument is not stored; portId stays 0 and switchDeviceId stays null.
     */
    public PortItem(int deviceId, int floorId, int roomId) {

        this.deviceId = deviceId;
        this.roomId = roomId;
    }

    public PortItem(int portId, String switchDeviceId) {
        this.portId = portId;
        this.switchDeviceId = switchDeviceId;
    }

    public PortItem(int id, String switchDeviceId, String name, int roomId, int deviceId) {
        this.portId = id;
        this.switchDeviceId = switchDeviceId;
        this.name = name;
        this.roomId = roomId;
        this.deviceId = deviceId;

    }

    public void setSwitchDeviceId(String switchDeviceId) {
        this.switchDeviceId = switchDeviceId;
    }

    public int getId() {
        return portId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * An attached area item takes priority over the stored roomId, so clearing the area item makes
     * the stored value visible again.
     */
    public int getRoomId() {
        if (getAreaItem() != null) {
            return getAreaItem().getId();
        }
        return roomId;
    }

    public SwitchItem getSwitchItem() {
        return switchItem;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Relies on Object.clone, which copies fields one by one, so the referenced SwitchItem and
     * AreaItem are shared. If CloneNotSupportedException were thrown, the trace is printed and
     * null is returned.
     */
    public Object clone() {
        Object c = null;
        try {
            c = super.clone();
        } catch (CloneNotSupportedException e) {

            e.printStackTrace();
        }
        return c;
    }

    public AreaItem getAreaItem() {
        return areaItem;
    }

    public void setAreaItem(AreaItem areaItem) {
        this.areaItem = areaItem;
    }

    public void setSwitchItem(SwitchItem switchItem) {
        this.switchItem = switchItem;
    }

    /**
     * The area, device and room bindings are cleared whatever the argument is, so
     * setDisabled(false) also leaves the port unbound.
     */
    public void setDisabled(boolean disabled) {
        setAllInvalid();

        this.disabled = disabled;

    }

    public boolean isDisabled() {
        return disabled;
    }

    private void setAllInvalid() {
        setAreaItem(null);
        setDeviceId(INVALID);
        roomId = INVALID;
    }

    public void setNotConfigured() {
        setAllInvalid();
    }

    /**
     * Only device ids 1 to 4 count as valid. For example, 4 is valid, while 0, 5 and INVALID (-1)
     * are invalid.
     */
    public boolean isInvalidDeviceId() {
        int id = this.deviceId;
        return id <= 0 || id >= 5;
    }


}
