package cc.ralnero.smarthome.bean;

/**
 * A tile of the system page; the same name and image pair as GeneralItem.
 */
public class SettingItem extends GeneralItem {

    public SettingItem(String name, int imageResId) {
        super(name, imageResId);
    }
}
