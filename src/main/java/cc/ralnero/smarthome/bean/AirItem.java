/*
 * Holds one air-conditioning unit for the device lists, identified by its id and area id, which
 * together drive equality and hashing. The display name and the area name are read from the
 * database on first use and then cached, with fixed labels built in code as fallbacks. An OFF
 * action request is stored as OTHER_OFF.
 */
package cc.ralnero.smarthome.bean;

import cc.ralnero.smarthome.db.AirDb;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.model.DevCategory;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlAction;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlActionBit;

import com.google.gson.annotations.Expose;

public class AirItem implements DeviceItem {
    public static final String NAME = "空调";
    public static final String UNIT = "台";
    
    private static final long serialVersionUID = 1L;

    /**
     * Fixed for the category and has no setter, so every instance reports the same icon.
     */
    private final int icon = DevCategory.AIR.getIconId();
    @Expose private String image;
    
    @Expose private int id;
    
    @Expose private String name;

    public AirItem() {
    }
    
    /**
     * Leaves name null so that getName resolves it on first call.
     */
    public AirItem(int id, int areaId) {
        this.id = id;
        this.areaId = areaId;
    }
    
    public AirItem(int id, String name, int areaId) {
        this.id = id;
        this.areaId = areaId;
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }
    public String getImage() {
        return image;
    }
    
    public int getIcon() {
        return icon;
    }
    
    public int getId() {
        return id;
    }

    private boolean turnOn;
    public boolean isTurnOn() {
        return turnOn;
    }

    public void setTurnOn(boolean turnOn) {
        this.turnOn = turnOn;
    }

    @Override
    public String getName() {
        // Resolved once: the stored name for (areaId, id) is looked up, and if there is none a
        // fixed prefix plus "-" and the id is used, e.g. id 5 ends in "-5". The value is cached,
        // so later database changes appear only after setName.
        if (name ==null) {
            name = AirDb.queryAirName(this.areaId, this.id);
            if (name == null) {
                name = "空调-"+id;
            }
        }
        return name;
    }

    @Override
    public void setName(String name) {
        this.name  = name;
    }

    private String areaName;
    @Override
    public synchronized String getAreaName() {
        if(areaName == null) {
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
    
    @Expose private int areaId;
    
    @Override
    public int getAreaId() {
        return areaId;
    }

    @Override
    public boolean equals(Object other) {
        // Also rejects null, because instanceof is false for null.
        if (!(other instanceof AirItem)) {
            return false;
        }
        
        AirItem o = (AirItem) other;
        
        // Two units are the same device when both id and areaId match. Name, state, action and
        // chosen play no part.
        if (this.id == o.id && this.areaId == o.areaId) {
            return true;
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        // Mixes the same two fields that equals compares. For example, id 3 and areaId 2 give
        // (17*31+3)*31+2 = 16432.
        int result = 17;
        result = 31 * result + this.id;
        result = 31 * result + this.areaId;
        return result;
    }

    /**
     * Starts as ON until setAction is called.
     */
    private CliPtlActionBit action = CliPtlActionBit.ON;
    @Override
    public void setAction(CliPtlActionBit action) {
        // OFF is never stored as such. After setAction(OFF), getAction returns OTHER_OFF; every
        // other value is kept as given.
        if (action == CliPtlActionBit.OFF) {
            this.action = CliPtlActionBit.OTHER_OFF;
        }else {
            this.action = action;
        }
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
