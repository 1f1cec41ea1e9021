/*
 * Holds one fresh-air unit for display and selection, keyed by its id together with its area id.
 * The name is looked up through VenDb and the area name through Area on first read; both are
 * cached, with fixed fallbacks when the lookup gives null. Equality and hashing use only id and
 * areaId. The requested action defaults to ON, an OFF request is stored as OTHER_OFF, and the
 * protocol state is held separately in state.
 */
package cc.ralnero.smarthome.bean;

import cc.ralnero.smarthome.db.VenDb;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.model.DevCategory;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlAction;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlActionBit;

import com.google.gson.annotations.Expose;

public class VenItem implements DeviceItem {

    private static final long serialVersionUID = 1L;

    public final static String NAME = "新风机";
    public final static String UNIT = "台";

    /**
     * The icon is fixed by the device category when the object is built.
     */
    private final int icon = DevCategory.VEN.getIconId();
    @Expose
    private int id;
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

    public VenItem() {
    }

    public VenItem(int id, int areaId) {
        this.id = id;
        this.areaId = areaId;
    }

    public VenItem(int id, String name, int areaId) {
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
     * On the first call with no name, the name is looked up by area and id and cached. If the
     * lookup gives null, a label with the id is used, e.g. id 2 gives "新风-2".
     */
    @Override
    public String getName() {
        if (name == null) {
            name = VenDb.queryVenName(areaId, id);
            if (name == null) {
                name = "新风-" + id;
            }
        }
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Synchronized so that concurrent first reads do the lookup once per value seen. The "未命名区域"
     * fallback is cached like a real name.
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
     * Only id and areaId decide equality; null or another type gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VenItem)) return false;
        VenItem obj = (VenItem) o;
        return id == obj.id && areaId == obj.areaId;
    }

    /**
     * Follows equals. Example: id 0 and areaId 0 give 31*17 = 527, then 31*527 = 16337.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + id;
        result = 31 * result + areaId;

        return result;
    }

    /**
     * OFF is stored as OTHER_OFF; every other value, null included, is kept as given.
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
     * Protocol state, kept apart from the requested action and from turnOn; nothing here keeps the
     * three in step.
     */
    public CliPtlAction getState() {
        return state;
    }

    public void setState(CliPtlAction state) {
        this.state = state;
    }
}
