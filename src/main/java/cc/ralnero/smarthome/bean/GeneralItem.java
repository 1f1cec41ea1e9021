package cc.ralnero.smarthome.bean;

/**
 * A grid tile: a name and a drawable resource id, both fixed at construction.
 */
public class GeneralItem {
    private final String name;
    private final int imageResId;

    public GeneralItem(String name, int imageResId) {
        this.name = name;
        this.imageResId = imageResId;
    }

    public String getName() {
        return name;
    }

    public int getImageResId() {
        return imageResId;
    }
}
