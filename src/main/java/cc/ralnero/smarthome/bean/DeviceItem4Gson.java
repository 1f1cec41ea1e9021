/*
 * Flat device record that implements DeviceItem with plain fields and no lookups: getName and
 * getAreaName return whatever was set or deserialized, which may be null. There are no setters for
 * id, areaId or areaName. It carries the same brightness and fading values as DimmableLightItem,
 * and its icon defaults to the light category.
 */
package cc.ralnero.smarthome.bean;

import cc.ralnero.smarthome.model.DevCategory;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlActionBit;

import com.google.gson.annotations.Expose;

public class DeviceItem4Gson implements DeviceItem {

    private int icon = DevCategory.LIGHT.getIconId();

    private int id;

    private String type;

    private boolean turnOn;

    @Expose
    private String image;
    private String name;

    private String areaName;

    private boolean chosen;

    private int areaId;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isTurnOn() {
        return turnOn;
    }

    public void setTurnOn(boolean turnOn) {
        this.turnOn = turnOn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAreaName() {
        return areaName;
    }

    public boolean isChosen() {
        return chosen;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }

    public int getAreaId() {
        return areaId;
    }

    /**
     * Starts as ON; setAction stores any value unchanged, OFF included.
     */
    private CliPtlActionBit action = CliPtlActionBit.ON;

    @Override
    public void setAction(CliPtlActionBit action) {
        this.action = action;
    }

    @Override
    public CliPtlActionBit getAction() {
        return action;
    }

    /**
     * Target brightness. It is kept separate from currentBrightness, and neither value is clamped
     * or synced with the other.
     */
    private int brightness = 0;

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getBrightness() {
        return brightness;
    }

    private boolean isFadingIn = false;

    public void setFadingIn(boolean isFadingIn) {
        this.isFadingIn = isFadingIn;
    }

    public boolean isFadingIn() {
        return isFadingIn;
    }

    private int currentBrightness;

    public void setCurrentBrightness(int brightness) {
        this.currentBrightness = brightness;
    }

    public int getCurrentBrightness() {
        return currentBrightness;
    }

}
