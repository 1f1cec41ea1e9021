/*
 * Holds one light for the device lists, identified by its id and area id for equality and hashing,
 * along with a type, an on/off flag and an image. The display name and the area name are read from
 * the database on first use and cached, with fixed fallback labels. It is the base class of
 * DimmableLightItem.
 */
package cc.ralnero.smarthome.bean;

import cc.ralnero.smarthome.db.LightDb;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.model.DevCategory;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlActionBit;

import com.google.gson.annotations.Expose;

public class LightItem implements DeviceItem {
    
    public static final String NAME = "智能灯";
    public static final String UNIT = "盏";
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Not final, unlike the icon in the other device items, so setIcon can replace the category
     * default.
     */
    private int icon = DevCategory.LIGHT.getIconId();

    @Expose private int id;

    @Expose private String type;
    
    private boolean turnOn;
    
    @Expose private String image;

    @Expose private String name;

    private String areaName;

    private boolean chosen;
    
    @Expose private int areaId;

    /**
     * Starts as ON; setAction stores any value unchanged, OFF included.
     */
    private CliPtlActionBit action = CliPtlActionBit.ON;
    
    /**
     * Leaves id, areaId and name unset, so getName would look up (0, 0) unless a name is set
     * first.
     */
    public LightItem() {
    }

    public LightItem(int id, int areaId) {
        this.id = id;
        this.areaId = areaId;
    }
    
    public LightItem(int id, String name, int areaId) {
        this.id = id;
        this.areaId = areaId;
        this.name = name;
    }

    /**
     * The only constructor that sets type; the others leave it null.
     */
    public LightItem(int id, String name, int areaId, String type) {
        this.id = id;
        this.areaId = areaId;
        this.name = name;
        this.type = type;
    }
    
    public void setIcon(int resId) {
        icon = resId;
    }

    @Override
    public int getIcon() {
        return icon;
    }

    @Override
    public int getId() {
        return id;
    }
    
    public String getType(){
        return type;
    }

    public void setType(String type){
        this.type = type;
    }

    public boolean isTurnOn() {
        return turnOn;
    }

    public void setTurnOn(boolean turnOn) {
        this.turnOn = turnOn;
    }

    public void setImage(String url){
        this.image = url;
    }
    
    public String getImage(){
        return this.image;
    }
    
    @Override
    public String getName() {
        // Looks up the stored name for (areaId, id) once. If there is none, it uses a fixed prefix
        // plus "-" and the id, e.g. id 7 ends in "-7". The result is cached until setName replaces
        // it.
        if (name ==null) {
            name = LightDb.queryLightName(this.areaId, this.id);
            if (name == null) {
                name = "灯-"+id;
            }
        }
        return name;
    }

    @Override
    public void setName(String name) {
        this.name  = name;
    }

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

    @Override
    public boolean isChosen() {
        return chosen;
    }

    @Override
    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }

    @Override
    public int getAreaId() {
        return areaId;
    }

    @Override
    public boolean equals(Object other) {
        // Rejects null and non-lights. A subclass such as DimmableLightItem passes this check.
        if (!(other instanceof LightItem)) {
            return false;
        }
        
        LightItem o = (LightItem) other;
        
        // Equal exactly when id and areaId both match; type, name, image and on/off state play no
        // part.
        if (this.id == o.id && this.areaId == o.areaId) {
            return true;
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        // Mixes the same two fields as equals. For example, id 7 and areaId 1 give (17*31+7)*31+1
        // = 16555.
        int result = 17;
        result = 31 * result + this.id;
        result = 31 * result + this.areaId;
        return result;
    }

    @Override
    public void setAction(CliPtlActionBit action) {
        this.action = action;
    }

    @Override
    public CliPtlActionBit getAction() {
        return action;
    }
}
