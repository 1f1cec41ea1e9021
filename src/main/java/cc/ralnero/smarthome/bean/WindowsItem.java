/*
 * Holds one curtain motor for display and selection, keyed by its id together with its area id.
 * Unlike the other device items, its name is never looked up in a database and falls back to a
 * numbered label. It also carries a state-code array and a brightness value next to the shared
 * action and state fields. Equality and hashing use only id and areaId, and an OFF request is
 * stored as OTHER_OFF.
 */
package cc.ralnero.smarthome.bean;

import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.model.DevCategory;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlAction;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlActionBit;

import com.google.gson.annotations.Expose;

public class WindowsItem implements DeviceItem {

    private static final long serialVersionUID = 1L;

    public final static String NAME = "窗帘";
    public final static String UNIT = "台";

    private final int icon = DevCategory.WINDOW.getIconId();
    @Expose
    private int id;
    /**
     * The setter stores the array reference itself, so later changes the caller makes to the array
     * show through here.
     */
    private int[] stateCode;
    @Expose
    private String name;
    @Expose
    private int areaId;
    private boolean chosen;
    private String areaName;
    private boolean turnOn;
    private int imageId;
    private CliPtlActionBit action = CliPtlActionBit.ON;

    @Expose
    private String image;
    private CliPtlAction state;
    /**
     * Starts at 0; the setter stores any int without a range check.
     */
    private int brightness = 0;

    public WindowsItem() {
    }

    public WindowsItem(int id, int areaId) {
        this.id = id;
        this.areaId = areaId;
    }

    public WindowsItem(int id, String name, int areaId) {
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

    public int[] getStateCode() {
        return stateCode;
    }

    public void setStateCode(int[] stateCode) {
        this.stateCode = stateCode;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getBrightness() {
        return brightness;
    }

    @Override
    public int getIcon() {
        return icon;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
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
     * No database lookup: a null name becomes a label with the id and is cached. For example, id 6
     * gives "窗帘电机-6".
     */
    @Override
    public String getName() {
        if (name == null) {
            name = "窗帘电机-" + id;
        }
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Synchronized so that concurrent first reads do the area lookup once per value seen. The
     * lookup result, or the fallback, stays cached.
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
     * Two curtains with the same id and areaId are equal even if their state codes or brightness
     * differ.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WindowsItem)) return false;
        WindowsItem obj = (WindowsItem) o;
        return id == obj.id && areaId == obj.areaId;
    }

    /**
     * Follows equals. Example: id 2 and areaId 1 give 31*17+2 = 529, then 31*529+1 = 16400.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + id;
        result = 31 * result + areaId;

        return result;
    }

    /**
     * OFF is stored as OTHER_OFF; every other value is stored as given.
     */
    @Override
    public void setAction(CliPtlActionBit action) {
        if (action == CliPtlActionBit.OFF) {
            this.action = CliPtlActionBit.OTHER_OFF;
        } else {
            this.action = action;
        }
    }

    @Override
    public CliPtlActionBit getAction() {
        return action;
    }

    /**
     * Protocol state, set only through setState and separate from the requested action.
     */
    public CliPtlAction getState() {
        return state;
    }

    public void setState(CliPtlAction state) {
        this.state = state;
    }
}
