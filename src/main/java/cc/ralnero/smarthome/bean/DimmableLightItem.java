/*
 * Extends LightItem with a target brightness, a current brightness and a fading flag. All are
 * plain values with no range checks.
 */
package cc.ralnero.smarthome.bean;

/**
 * Inherits LightItem equality, which tests instanceof LightItem. A dimmable light and a plain
 * light with the same id and areaId therefore compare equal and hash the same.
 */
public class DimmableLightItem extends LightItem {
    private static final long serialVersionUID = 1L;

    private int brightness = 0;

    public DimmableLightItem() {
    }

    public DimmableLightItem(int id, int areaId) {
        super(id, areaId);
    }

    public DimmableLightItem(int id, String name, int areaId) {
        super(id, name, areaId);
    }

    public DimmableLightItem(int id, String name, int areaId, String type) {
        super(id, name, areaId, type);
    }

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
    public boolean isFadingIn(){
        return isFadingIn;
    }

    private int currentBrightness;
    public void setCurrentBrightness(int brightness){
        this.currentBrightness = brightness;
    }

    public int getCurrentBrightness() {
        return currentBrightness;
    }
}
