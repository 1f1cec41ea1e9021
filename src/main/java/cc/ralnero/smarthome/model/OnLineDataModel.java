/*
 * Holder with public fields for three strings and a list of AreaItem beans, with no behaviour.
 */
package cc.ralnero.smarthome.model;

import cc.ralnero.smarthome.bean.AreaItem;

import java.util.ArrayList;

public class OnLineDataModel {
    public String deviceInfo;
    public String areaGroups;
    public String ioSettings;
    public ArrayList<AreaItem> areaItems;
}
