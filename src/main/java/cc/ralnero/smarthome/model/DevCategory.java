/*
 * Lists the device categories shown in the app, each with a display label and an icon resource.
 * Only five constants have a protocol device type; from and toCliPtlDevType translate between
 * those, and return null for everything else. The noDisturb flag is mutable state on each
 * constant, so a change made anywhere is visible everywhere in the process.
 */
package cc.ralnero.smarthome.model;

import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;

public enum DevCategory {
    LIGHT("灯光",R.drawable.device_ic_light),
    CURTAIN("窗帘电机", R.drawable.device_ic_curtain),
    SOCKET("电器",R.drawable.device_ic_socket),
    AIR("空调",R.drawable.device_ic_air),
    VEN("新风",R.drawable.device_ic_ven),
    WINDOW("窗帘",R.drawable.device_ic_windows),
    MUSIC("背景音乐",R.drawable.device_ic_music),
    /**
     * CPM and CPMDev share one icon and differ only in their label.
     */
    CPM("协议模块",R.drawable.device_ic_music_cpm),
    CPMDev("协议模块子设备",R.drawable.device_ic_music_cpm),
    DIMMABLE_LIGHT("调光", R.drawable.device_ic_dimmable),
    EXISTENCE("存在传感器", R.drawable.device_ic_ex_sensor),
    LANDING("落地开关", R.drawable.device_ic_ld_sensor),
    PROTOCOL_CONVERTER("协议转换器", R.drawable.device_ic_ptl_converter);


    private String name;
    private int iconResId;
    /**
     * Defaults to false and is never persisted here, so it resets whenever the process restarts.
     */
    private boolean noDisturb;

    DevCategory(String name, int iconResId) {
        this.name = name;
        this.iconResId = iconResId;
    }
    public int getIconId(){
        return iconResId;
    }
    public String getName() {
        return name;
    }
    public boolean isNoDisturb() {
        return noDisturb;
    }

    public void setNoDisturb(boolean noDisturb) {
        this.noDisturb = noDisturb;
    }

    /**
     * A null devType throws NullPointerException in the switch; protocol types without a matching
     * category give null.
     */
    public static DevCategory from(CliPtlDevType devType){
        switch (devType) {
            case LIGHT: return LIGHT;
            case CURTAIN: return CURTAIN;
            case EXISTENCE: return EXISTENCE;
            case LANDING: return LANDING;
            case PROTOCOL_CONVERTER: return PROTOCOL_CONVERTER;
            default: return null;
        }
    }

    public CliPtlDevType toCliPtlDevType(){
        // SOCKET, AIR, VEN, WINDOW, MUSIC, CPM, CPMDev and DIMMABLE_LIGHT have no protocol type
        // and return null.
        switch (this) {
            case LIGHT: return CliPtlDevType.LIGHT;
            case CURTAIN: return CliPtlDevType.CURTAIN;
            case EXISTENCE: return CliPtlDevType.EXISTENCE;
            case LANDING: return CliPtlDevType.LANDING;
            case PROTOCOL_CONVERTER: return CliPtlDevType.PROTOCOL_CONVERTER;
            default: return null;
        }
    }
}
