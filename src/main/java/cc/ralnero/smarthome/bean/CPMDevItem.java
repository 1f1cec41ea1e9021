/*
 * Plain record for a sub-device with public fields. The no-arg constructor sets a fixed default
 * name that assigned or deserialized data can replace.
 */
package cc.ralnero.smarthome.bean;

import com.google.gson.annotations.Expose;

public class CPMDevItem implements DeviceInf {
    @Expose public String name;
    @Expose public int area_id;
    @Expose public int id;
    @Expose public int pid;
    @Expose public String type_name;
    
    public CPMDevItem() {
        name = "485子设备";
    }
}
