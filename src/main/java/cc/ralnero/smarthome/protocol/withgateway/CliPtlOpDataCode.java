/*
 * Index constants that locate fields inside an operation's data bytes.
 */
package cc.ralnero.smarthome.protocol.withgateway;

public class CliPtlOpDataCode {

    static final int CTL_SCENE_INDEX_SCENE_ID = 1; // 控制场景的 Scene_ID

    /**
     * Area_ID sits at index 2 for single-room lights-off, device control and no-disturb config,
     * but each layout keeps its own constant.
     */
    static final int CTL_SINGLE_ROOM_ALL_LIGHTS_OFF_INDEX_AREA_ID = 2; // 关闭单房间所有灯的 Area_ID

    static final int CTL_DEVICE_INDEX_AREA_ID = 2; // 操作设备的 Area_ID
    static final int CTL_DEVICE_INDEX_DEVICE_ID = 3; // 操作设备的 Device_ID
    static final int CTL_DEVICE_INDEX_ACTION = 4; // 控制设备的 Action

    static final int CONFIG_NO_DISTURB_INDEX_AREA_ID = 2;
    static final int CONFIG_NO_DISTURB_INDEX_LOCK_ACTION = 3;

}
