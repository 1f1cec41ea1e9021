/*
 * Holds one smart socket for display and selection, keyed by its id together with its area id. The
 * name and area name are looked up lazily on first read and cached, and each falls back to a fixed
 * label if the lookup gives null. Equality and hashing use only id and areaId. Unlike the music,
 * fresh-air and curtain items, any requested action is stored exactly as given.
 */
package cc.ralnero.smarthome.bean;

import cc.ralnero.smarthome.db.SocketDb;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.model.DevCategory;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlActionBit;

import com.google.gson.annotations.Expose;

public class SocketItem implements DeviceItem {

    private static final long serialVersionUID = 1L;

    public final static String NAME = "智能插座";

    /**
     * The icon is fixed by the device category when the object is built.
     */
    private final int icon = DevCategory.SOCKET.getIconId();
    @Expose
    private int id;
    @Expose
    private String name;
    @Expose
    private int areaId;
    private boolean chosen;
    private String areaName;
    private boolean turnOn;
    /**
     * Defaults to ON until setAction is called.
     */
    private CliPtlActionBit action = CliPtlActionBit.ON;

    @Expose
    private String image;

    public SocketItem() {
    }

    public SocketItem(int id, int areaId) {
        this.id = id;
        this.areaId = areaId;
    }

    public SocketItem(int id, String name, int areaId) {
        this.id = id;
        this.areaId = areaId;
        this.name = name;
    }

    @Override
    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public String getImage() {
        return image;
    }

    @Override
    public int getIcon() {
        return icon;
    }

    @Override
    public int getId() {
        return id;
    }

    public boolean isTurnOn() {
        return turnOn;
    }

    public void setTurnOn(boolean turnOn) {
        this.turnOn = turnOn;
    }

    /**
     * On the first call with no name, the name is looked up through SocketDb by area and id and
     * cached. If it is still null, a label with the id is used, e.g. id 9 gives "电器-9".
     */
    @Override
    public String getName() {
        if (name == null) {
            name = SocketDb.querySocketName(areaId, id);
            if (name == null) {
                name = "电器-" + id;
            }
        }
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Synchronized so that concurrent first reads do the area lookup once per value seen. The
     * lookup result, or the "未命名区域" fallback, stays cached.
     */
    @Override
    public synchronized String getAreaName() {
        if (areaName == null) {
            areaName = Area.queryAreaName(areaId);
            if (areaName == null) {
                areaName = "未命名区域";
            }
        }
        return areaName;
    }

    @Override
    public boolean isChosen() {
        return chosen;
    }

    @Override
    public void setChosen(boolean b) {
        chosen = b;
    }

    @Override
    public int getAreaId() {
        return areaId;
    }


    /**
     * Matches any SocketItem with the same id and areaId; null or another type gives false. Name,
     * image, action and selection are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SocketItem)) return false;
        SocketItem obj = (SocketItem) o;
        return id == obj.id && areaId == obj.areaId;
    }

    /**
     * Follows equals. Example: id 1 and areaId 5 give 31*17+1 = 528, then 31*528+5 = 16373.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + id;
        result = 31 * result + areaId;

        return result;
    }

    /**
     * Stores the value unchanged, so OFF stays OFF here.
     */
    @Override
    public void setAction(CliPtlActionBit action) {
        this.action = action;
    }

    @Override
    public CliPtlActionBit getAction() {
        return action;
    }

}
