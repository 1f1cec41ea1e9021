/*
 * Defines each operation that can travel between a client and the gateway, pairing an integer wire
 * code with a display label. toByte encodes an operation, and toCliPtlOPType decodes an incoming
 * code back to its constant, throwing CliPtlUndefinedCodeException for codes it does not list.
 * getCliPtltype then sorts each operation into a control, state or config family and picks the
 * local or remote packet type from the login mode. toString returns the label, so logging an
 * operation prints its label rather than its identifier.
 */
package cc.ralnero.smarthome.protocol.withgateway;

public enum CliPtlOpType {
	
	/**
	 * Both run-code constants carry 0x00. Because toByte returns the same value for each, the wire
	 * code alone cannot tell them apart.
	 */
	OP_RUN_CODE(0x00,"直接执行协议"),
	OP_RUN_CODE_TWO(0x00,"直接执行协议"),
	OP_CTL_SCENE(CliPtlCode.OP_CTL_SCENE, "\ufffd\ufffd\ufffd\u01b3\ufffd\ufffd\ufffd"), 
	OP_CTL_DEVICE(CliPtlCode.OP_CTL_DEVICE,""), 
	OP_CTL_ALL_LIGHTS_OFF(CliPtlCode.OP_CTL_ALL_LIGHTS_OFF,"\ufffd\u01b9\ufffd\u022b\ufffd\ufffd"), 
	OP_CTL_SINGLE_ROOM_ALL_LIGHTS_OFF(CliPtlCode.OP_CTL_SINGLE_ROOM_ALL_LIGHTS_OFF,"\u05b8\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01b9\ufffd\u022b\ufffd\ufffd"), 
	OP_CTL_NO_DISTURB(CliPtlCode.OP_CTL_NO_DISTURB,""), 
	OP_CTL_VEN(CliPtlCode.OP_CTL_VEN,"控制新风机"),
	OP_CTL_AIR(CliPtlCode.OP_CTL_AIR,"控制空调"),
	OP_CTL_WINDOWS(CliPtlCode.OP_CTL_WINDOWS, "控制窗帘电机"),
	OP_CTL_MUSIC(CliPtlCode.OP_CTL_MUSIC,"控制音乐"),
	OP_CTL_DOOR(CliPtlCode.OP_CTL_DOOR, "控制门锁"),	
	OP_CTL_SetPorcolInfo(CliPtlCode.OP_CTL_SetPorcolInfo,"设置485设备信息"),	
	OP_CTL_SetPorcolDevInfo(CliPtlCode.OP_CTL_SetPorcolDevInfo,"设置485子设备"),	
	OP_CTL_delePorcolDevInfo(CliPtlCode.OP_CTL_delePorcolDevInfo,"删除485子设备"),	
	OP_CTL_SetScene_Trigger(0xa0,"设置场景触发"),	
	OP_CTL_SetTime(0x73,"设置CPM时间"),
	OP_CTL_deleScene_Trigger(0xa1,"删除场景触发"),
	OP_CTL_Npm_Init(CliPtlCode.OP_CTL_Npm_Init,"初始化设备协议"),
	
	OP_CTL_ALERT_IO(CliPtlCode.OP_CTL_ALERT_IO,"配置开关设备IO口设置信息"),
	OP_STATE_ALL_MUSIC(CliPtlCode.OP_STATE_ALL_MUSIC, "音乐状态"),
	OP_STATE_ALL_WINDOWS(CliPtlCode.OP_STATE_ALL_WINDOWS, "窗帘电机状态"),
	OP_STATE_ALL_AIR(CliPtlCode.OP_STATE_ALL_AIR, "空调状态"),
	OP_STATE_ALL_VEN(CliPtlCode.OP_STATE_ALL_VEN, "新风机状态"),
	OP_STATE_GET_ALERT_IO(CliPtlCode.OP_STATE_GET_ALERT_IO,"查询开关设备IO口设置信息"),
	OP_STATE_BACKGROUND_LIGHT(CliPtlCode.OP_STATE_BACKGROUND_LIGHT, ""), 
	OP_STATE_ALL_LIGHTS(CliPtlCode.OP_STATE_ALL_LIGHTS, ""), 
	OP_STATE_SWITCH_ID(CliPtlCode.OP_STATE_SWITCH_ID, ""), 
	OP_STATE_SWITCH_PORT(CliPtlCode.OP_STATE_SWITCH_PORT, ""), 
	OP_STATE_SCENE_CONFIG(CliPtlCode.OP_STATE_SCENE_CONFIG, ""), 
	OP_STATE_GetPorcolInfo(CliPtlCode.OP_STATE_GetPorcolInfo,"获取设备信息"),
	OP_STATE_GetSceneTrigger(0x70,"获取场景触发信息"),
	OP_STATE_DO_SPEC_SWITCH_EXIST(CliPtlCode.OP_STATE_DO_SPEC_SWITCH_EXIST, ""), 
	OP_STATE_NO_DISTURB(CliPtlCode.OP_STATE_NO_DISTURB, ""), 
	OP_STATE_INFRARED(CliPtlCode.OP_STATE_INFRARED, ""), 
	OP_STATE_DEVICE_CATEGORY(CliPtlCode.OP_STATE_DEVICE_CATEGORY, ""), 
	OP_STATE_DEVICE_LIST(CliPtlCode.OP_STATE_DEVICE_LIST, ""), 
	OP_STATE_SWITCH_ID_LIST(CliPtlCode.OP_STATE_SWITCH_ID_LIST, ""), 
	OP_STATE_SPEC_ROOM_DEVICE_LIST(CliPtlCode.OP_STATE_SPEC_ROOM_DEVICE_LIST, ""), 
	OP_STATE_WORKING_MODE(CliPtlCode.OP_STATE_WORKING_MODE, ""), 
	OP_STATE_GATEWAY_ID(CliPtlCode.OP_STATE_GATEWAY_ID, ""),
	OP_STATE_BRIGHTNESS(CliPtlCode.OP_STATE_BRIGHTNESS, ""),
	OP_STATE_SWITCH_OPTIONS(CliPtlCode.OP_STATE_SWITCH_OPTIONS, ""),
	OP_STATE_SWITCH_LIST(CliPtlCode.OP_STATE_SWITCH_LIST, ""), 
	OP_STATE_PROTOCOL_CONVERTER_LIST(CliPtlCode.OP_STATE_PROTOCOL_CONVERTER_LIST, ""), 
	OP_CONFIG_GATEWAY(0x80, ""), 
	OP_CONFIG_SWITCH_PORT(CliPtlCode.OP_CONFIG_SWITCH_PORT, ""), 
	OP_CONFIG_BACKGROUND_LIGHT(CliPtlCode.OP_CONFIG_BACKGROUND_LIGHT, ""), 
	OP_CONFIG_SCENE(CliPtlCode.OP_CONFIG_SCENE, ""), 
	OP_CONFIG_SWITCH_ID(CliPtlCode.OP_CONFIG_SWITCH_ID, ""), 
	OP_CONFIG_INFRARED(CliPtlCode.OP_CONFIG_INFRARED, ""), 
	OP_CONFIG_BRIGHTNESS(CliPtlCode.OP_CONFIG_BRIGHTNESS, ""), 
	OP_CONFIG_BRIGHTNESS_TWO(CliPtlCode.OP_CONFIG_BRIGHTNESS_TWO, ""), 
	OP_CONFIG_SWITCH_OPTIONS(CliPtlCode.OP_CONFIG_SWITCH_OPTIONS, ""), 
	OP_HEARTBEAT(CliPtlCode.OP_HEARTBEAT,"");

	/**
	 * This initial label survives only if the one-argument constructor is used. Every constant
	 * below passes a label, so each one replaces it, and an empty string is kept as an empty
	 * label.
	 */
	private String name = "\u03b4\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";

	private final int byteCode;

	/**
	 * Takes only a code and keeps the field's initial label. No constant in this enum currently
	 * calls it.
	 */
	CliPtlOpType(int byteCode) {
		this.byteCode = byteCode;
	}

	/**
	 * The form every constant uses. The label may be empty, and it is what toString returns.
	 */
	CliPtlOpType(int byteCode, String name) {
		this.byteCode = byteCode;
		this.name = name;
	}

	/**
	 * Package-private, so only protocol classes in this package read the numeric code when
	 * building frames.
	 */
	int toByte() {
		return byteCode;
	}

	/**
	 * Expects the code as an unsigned value from 0 to 255. A sign-extended byte such as -96 will
	 * not match case 0xa0. Java requires case labels to be distinct compile-time constants, so a
	 * new constant whose CliPtlCode value collides with an existing case stops compilation rather
	 * than silently shadowing it.
	 */
	static CliPtlOpType toCliPtlOPType(int codeByte)
			throws CliPtlUndefinedCodeException {
		switch (codeByte) {
		case CliPtlCode.OP_CTL_SCENE:
			return OP_CTL_SCENE;
		case CliPtlCode.OP_CTL_DEVICE:
			return OP_CTL_DEVICE;
		case CliPtlCode.OP_CTL_ALL_LIGHTS_OFF:
			return OP_CTL_ALL_LIGHTS_OFF;
		case CliPtlCode.OP_CTL_SINGLE_ROOM_ALL_LIGHTS_OFF:
			return OP_CTL_SINGLE_ROOM_ALL_LIGHTS_OFF;
		case CliPtlCode.OP_CTL_NO_DISTURB:
			return OP_CTL_NO_DISTURB;
		case CliPtlCode.OP_CTL_VEN:
			return OP_CTL_VEN;
		case CliPtlCode.OP_CTL_AIR:
			return OP_CTL_AIR;
		case CliPtlCode.OP_CTL_WINDOWS:
			return OP_CTL_WINDOWS;
		case CliPtlCode.OP_CTL_MUSIC:
			return OP_CTL_MUSIC;
		case CliPtlCode.OP_CTL_DOOR:
			return OP_CTL_DOOR;
		case CliPtlCode.OP_STATE_BACKGROUND_LIGHT:
			return OP_STATE_BACKGROUND_LIGHT;
		case CliPtlCode.OP_STATE_ALL_LIGHTS:
			return OP_STATE_ALL_LIGHTS;
		case CliPtlCode.OP_STATE_SWITCH_ID:
			return OP_STATE_SWITCH_ID;
		case CliPtlCode.OP_STATE_SWITCH_PORT:
			return OP_STATE_SWITCH_PORT;
		case CliPtlCode.OP_STATE_SCENE_CONFIG:
			return OP_STATE_SCENE_CONFIG;
		case CliPtlCode.OP_STATE_DO_SPEC_SWITCH_EXIST:
			return OP_STATE_DO_SPEC_SWITCH_EXIST;
		case CliPtlCode.OP_STATE_NO_DISTURB:
			return OP_STATE_NO_DISTURB;
		case CliPtlCode.OP_STATE_INFRARED:
			return OP_STATE_INFRARED;
		case CliPtlCode.OP_STATE_DEVICE_CATEGORY:
			return OP_STATE_DEVICE_CATEGORY;
		case CliPtlCode.OP_STATE_DEVICE_LIST:
			return OP_STATE_DEVICE_LIST;
		case CliPtlCode.OP_STATE_SWITCH_ID_LIST:
			return OP_STATE_SWITCH_ID_LIST;
		case CliPtlCode.OP_STATE_SPEC_ROOM_DEVICE_LIST:
			return OP_STATE_SPEC_ROOM_DEVICE_LIST;
		case CliPtlCode.OP_STATE_GATEWAY_ID:
			return OP_STATE_GATEWAY_ID;
		case CliPtlCode.OP_STATE_WORKING_MODE:
			return OP_STATE_WORKING_MODE;
		case CliPtlCode.OP_CONFIG_BRIGHTNESS_TWO:
			return OP_CONFIG_BRIGHTNESS_TWO;
		case CliPtlCode.OP_STATE_ALL_AIR:
			return OP_STATE_ALL_AIR;
		case CliPtlCode.OP_STATE_ALL_VEN:
			return OP_STATE_ALL_VEN;
		case CliPtlCode.OP_STATE_ALL_MUSIC:
			return OP_STATE_ALL_MUSIC;
		// These literal cases mirror the literals passed to the constructors above. If one code
		// changes, the other must change with it, or decoding will return the wrong constant or
		// throw.
		case 0x70:
			return OP_STATE_GetSceneTrigger;
		case CliPtlCode.OP_STATE_GET_ALERT_IO:
			return OP_STATE_GET_ALERT_IO;
		case CliPtlCode.OP_STATE_GetPorcolInfo:
			return OP_STATE_GetPorcolInfo;
		case 0x73:
			return OP_CTL_SetTime;
		case 0x80:
			return OP_CONFIG_GATEWAY;
		case CliPtlCode.OP_CONFIG_SWITCH_PORT:
			return OP_CONFIG_SWITCH_PORT;
		case CliPtlCode.OP_CONFIG_BACKGROUND_LIGHT:
			return OP_CONFIG_BACKGROUND_LIGHT;
		case CliPtlCode.OP_CONFIG_SCENE:
			return OP_CONFIG_SCENE;
		case CliPtlCode.OP_CONFIG_SWITCH_ID:
			return OP_CONFIG_SWITCH_ID;
		case CliPtlCode.OP_CONFIG_INFRARED:
			return OP_CONFIG_INFRARED;
		case CliPtlCode.OP_CONFIG_BRIGHTNESS:
			return OP_CONFIG_BRIGHTNESS;
		case CliPtlCode.OP_CONFIG_SWITCH_OPTIONS:
			return OP_CONFIG_SWITCH_OPTIONS;
		case CliPtlCode.OP_STATE_SWITCH_OPTIONS:
			return OP_STATE_SWITCH_OPTIONS;
		case CliPtlCode.OP_STATE_SWITCH_LIST:
			return OP_STATE_SWITCH_LIST;
		case CliPtlCode.OP_STATE_PROTOCOL_CONVERTER_LIST:
			return OP_STATE_PROTOCOL_CONVERTER_LIST;
		case 0xa0:
			return OP_CTL_SetScene_Trigger;
		case CliPtlCode.OP_CTL_SetPorcolDevInfo:
			return OP_CTL_SetPorcolDevInfo;
		case CliPtlCode.OP_CTL_delePorcolDevInfo:
			return OP_CTL_delePorcolDevInfo;
		case CliPtlCode.OP_CTL_SetPorcolInfo:
			return OP_CTL_SetPorcolInfo;
		case 0xa1:
			return OP_CTL_deleScene_Trigger;
		case CliPtlCode.OP_CTL_Npm_Init:
			return OP_CTL_Npm_Init;
		case CliPtlCode.OP_CTL_ALERT_IO:
			return OP_CTL_ALERT_IO;
		case CliPtlCode.OP_HEARTBEAT:
			return OP_HEARTBEAT;
		// Any byte without a case throws.
		default:
			throw new CliPtlUndefinedCodeException("协议数据中出现未定义字节");

		}

	}


	/**
	 * Returns the display label, not the enum identifier. Use name() when the identifier is
	 * needed, for example for lookups.
	 */
	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * Lets the operation decide the packet type. For example, toCliPtlOPType(0x73) gives
	 * OP_CTL_SetTime, which lands in the state group, so a LOCAL login yields LOCAL_STATE and any
	 * other mode yields REMOTE_STATE.
	 */
	CliPtlType getCliPtltype(CliPtlLoginMode loginMode) {
		switch (this) {
		case OP_CTL_SCENE:
		case OP_CTL_DEVICE:
		case OP_CTL_ALL_LIGHTS_OFF:
		case OP_CTL_SINGLE_ROOM_ALL_LIGHTS_OFF:
		case OP_CTL_NO_DISTURB:
		case OP_CTL_VEN:
		case OP_CTL_WINDOWS:
		// Although named as a state query, OP_STATE_ALL_WINDOWS is grouped with the control
		// operations here, so it produces LOCAL_CTL or REMOTE_CTL.
		case OP_STATE_ALL_WINDOWS:
		case OP_CTL_AIR:
		case OP_CTL_MUSIC:
			// Only an exact LOCAL match picks the local type. Every other login mode, including
			// null, takes the remote branch.
			if (loginMode == CliPtlLoginMode.LOCAL) {
				return CliPtlType.LOCAL_CTL;
			} else {
				return CliPtlType.REMOTE_CTL;
			}
		// Gives the same result as the group above; it sits in its own case.
		case OP_CTL_DOOR:
			if (loginMode == CliPtlLoginMode.LOCAL) {
				return CliPtlType.LOCAL_CTL;
			} else {
				return CliPtlType.REMOTE_CTL;
			}
		case OP_STATE_BACKGROUND_LIGHT:
		case OP_STATE_ALL_LIGHTS:
		case OP_STATE_SWITCH_ID:
		case OP_STATE_SWITCH_PORT:
		case OP_STATE_SCENE_CONFIG:
		case OP_STATE_DO_SPEC_SWITCH_EXIST:
		case OP_STATE_NO_DISTURB:
		case OP_STATE_INFRARED:
		case OP_STATE_DEVICE_CATEGORY:
		case OP_STATE_DEVICE_LIST:
		case OP_STATE_SWITCH_ID_LIST:
		case OP_STATE_SPEC_ROOM_DEVICE_LIST:
		case OP_STATE_WORKING_MODE:
		case OP_STATE_GATEWAY_ID:
		case OP_STATE_BRIGHTNESS:
		case OP_STATE_SWITCH_OPTIONS:
		case OP_STATE_SWITCH_LIST:
		case OP_STATE_PROTOCOL_CONVERTER_LIST:

		case OP_STATE_ALL_MUSIC:
		case OP_STATE_ALL_VEN:
		case OP_STATE_ALL_AIR:
		case OP_STATE_GetPorcolInfo:
		case OP_STATE_GET_ALERT_IO:
		case OP_STATE_GetSceneTrigger:
		// A set-time request is grouped with the state queries, not with the config writes.
		case OP_CTL_SetTime:
			if (loginMode == CliPtlLoginMode.LOCAL) {
				return CliPtlType.LOCAL_STATE;
			} else {
				return CliPtlType.REMOTE_STATE;
			}

		// Configuration writes, including the protocol-device and scene-trigger set and delete
		// operations, map to the CONFIG packet types.
		case OP_CONFIG_GATEWAY:
		case OP_CONFIG_SWITCH_PORT:
		case OP_CONFIG_BACKGROUND_LIGHT:
		case OP_CONFIG_SCENE:
		case OP_CONFIG_SWITCH_ID:
		case OP_CONFIG_INFRARED:
		case OP_CONFIG_BRIGHTNESS:
		case OP_CONFIG_BRIGHTNESS_TWO:
		case OP_CONFIG_SWITCH_OPTIONS:
		case OP_CTL_SetPorcolInfo:
		case OP_CTL_SetPorcolDevInfo:
		case OP_CTL_delePorcolDevInfo:
		case OP_CTL_SetScene_Trigger:
		case OP_CTL_ALERT_IO:
		case OP_CTL_deleScene_Trigger:
		case OP_CTL_Npm_Init:
			if (loginMode == CliPtlLoginMode.LOCAL) {
				return CliPtlType.LOCAL_CONFIG;
			} else {
				return CliPtlType.REMOTE_CONFIG;
			}
		// Reached by OP_HEARTBEAT and by both run-code constants. All three therefore report
		// HEARTBEAT whatever the login mode.
		default:
			return CliPtlType.HEARTBEAT;
		}
	}
}
