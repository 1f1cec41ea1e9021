/*
 * Common contract for device entries: identity (id and area id), display name and area name, a
 * selection flag, an image string, an icon id and the pending control action. It is Serializable
 * and carries the DeviceInf marker.
 */
package cc.ralnero.smarthome.bean;

import cc.ralnero.smarthome.protocol.withgateway.CliPtlActionBit;

import java.io.Serializable;

public interface DeviceItem extends Serializable, DeviceInf {

    void setImage(String url);
    
    String getImage();

    int getIcon();
    
    int getId();

    String getName();

    void setName(String name);
    
    String getAreaName();
    
    boolean isChosen();

    void setChosen(boolean chosen);
    
    int getAreaId();
    
    void setAction(CliPtlActionBit action);
    CliPtlActionBit getAction();
}
