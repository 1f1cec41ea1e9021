package cc.ralnero.smarthome.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Read-only view of one uploaded device entry (the @Expose fields of the device beans). CPMDevItem
 * writes area_id and type_name, the other beans write areaId.
 */
public class SimpleItem {
    private int id;

    @SerializedName(value = "areaId", alternate = {"area_id"})
    private int areaId;

    private int pid;

    private String name;

    private String type;

    private String image;

    @SerializedName("type_name")
    private String typeName;

    public int getId() {
        return id;
    }

    public int getAreaId() {
        return areaId;
    }

    public int getPid() {
        return pid;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public String getTypeName() {
        return typeName;
    }
}
