/*
 * Holds one curtain motor for the device lists, identified by its id and area id, which together
 * drive equality and hashing. The display name and the area name are read from the database on
 * first use and cached, with fixed fallback labels. Unlike the air and protocol-module items, this
 * class stores any requested action unchanged.
 */
package cc.ralnero.smarthome.bean;

import cc.ralnero.smarthome.db.CurtainDb;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.model.DevCategory;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlAction;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlActionBit;

import com.google.gson.annotations.Expose;

public class CurtainItem implements DeviceItem {
    public static final String NAME = "智能窗帘";
    public static final String UNIT = "幅";

    private static final long serialVersionUID = 1L;

    /**
     * Fixed for the category and has no setter.
     */
    private final int icon = DevCategory.CURTAIN.getIconId();
    @Expose
    private String image;

    @Expose
    private int id;

    @Expose
    private String name;

    /**
     * Leaves id and areaId at 0; the class has no setters for them.
     */
    public CurtainItem() {
    }

    public CurtainItem(int id, int areaId) {
        this.id = id;
        this.areaId = areaId;
    }

    public CurtainItem(int id, String name, int areaId) {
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

    /**
     * A plain int kept alongside the image string; the class itself never reads it.
     */
    private int imageId;

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int id) {
        this.imageId = id;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        // Looks up the stored name for (areaId, id) once. If there is none, it uses a fixed prefix
        // plus "-" and the id, e.g. id 3 ends in "-3", and caches the result.
        if (name == null) {
            name = CurtainDb.queryCurtainName(this.areaId, this.id);
            if (name == null) {
                name = "窗帘电机-" + id;
            }
        }
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    private String areaName;

    @Override
    public synchronized String getAreaName() {
        // Synchronized so that concurrent first calls do a single lookup; the name or the fallback
        // label is kept afterwards.
        if (areaName == null) {
            areaName = Area.queryAreaName(areaId);
            if (areaName == null) {
                areaName = "未命名区域";
            }
        }
        return areaName;
    }

    private boolean chosen;

    @Override
    public boolean isChosen() {
        return chosen;
    }

    @Override
    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }

    @Expose
    private int areaId;

    @Override
    public int getAreaId() {
        return areaId;
    }

    @Override
    public boolean equals(Object other) {
        // Also rejects null, because instanceof is false for null.
        if (!(other instanceof CurtainItem)) {
            return false;
        }

        CurtainItem o = (CurtainItem) other;

        // Equal exactly when id and areaId both match.
        if (this.id == o.id && this.areaId == o.areaId) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // For example, id 2 and areaId 0 give (17*31+2)*31+0 = 16399.
        int result = 17;
        result = 31 * result + this.id;
        result = 31 * result + this.areaId;
        return result;
    }

    private CliPtlActionBit action = CliPtlActionBit.ON;

    @Override
    public void setAction(CliPtlActionBit action) {
    	// Stores OFF as OFF, whereas AirItem and CPMItem translate it to OTHER_OFF.
    	this.action = action;
    }

    @Override
    public CliPtlActionBit getAction() {
        return action;
    }

    private CliPtlAction state;

    public CliPtlAction getState() {
        return state;
    }

    public void setState(CliPtlAction state) {
        this.state = state;
    }
}
