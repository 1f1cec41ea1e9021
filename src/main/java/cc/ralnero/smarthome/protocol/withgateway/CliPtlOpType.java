package cc.ralnero.smarthome.protocol.withgateway;

/**
 * Operation byte codes of the gateway client protocol, each with a label returned by toString.
 */
public enum CliPtlOpType {
	
	/**
	 * Several constants share a byte code: 0x00 for the first three, and 0x54 for
	 * OP_STATE_ALL_WINDOWS, OP_STATE_BRIGHTNESS and OP_CONFIG_BRIGHTNESS_TWO. Decoding cannot tell
	 * these apart.
	 */
	OP_RUN_CODE(0x00,"直接执行协议"),
	OP_RUN_CODE_TWO(0x00,"直接执行协议"),
	OP_CTL_SCENE(0x00, "\ufffd\ufffd\ufffd\u01b3\ufffd\ufffd\ufffd"), 
	OP_CTL_DEVICE(0x01,""), 
	OP_CTL_ALL_LIGHTS_OFF(0x02,"\ufffd\u01b9\ufffd\u022b\ufffd\ufffd"), 
	OP_CTL_SINGLE_ROOM_ALL_LIGHTS_OFF(0x03,"\u05b8\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01b9\ufffd\u022b\ufffd\ufffd"), 
	OP_CTL_NO_DISTURB(0x04,""), 
	OP_CTL_VEN(0x0b,"控制新风机"),
	OP_CTL_AIR(0x0c,"控制空调"),
	OP_CTL_WINDOWS(0x0a, "控制窗帘电机"),
	OP_CTL_MUSIC(0x0d,"控制音乐"),
	OP_CTL_DOOR(0x0f, "控制门锁"),	
	OP_CTL_SetPorcolInfo(0xa5,"设置485设备信息"),	
	OP_CTL_SetPorcolDevInfo(0xa3,"设置485子设备"),	
	OP_CTL_delePorcolDevInfo(0xa4,"删除485子设备"),	
	OP_CTL_SetScene_Trigger(0xa0,"设置场景触发"),	
	OP_CTL_SetTime(0x73,"设置CPM时间"),
	OP_CTL_deleScene_Trigger(0xa1,"删除场景触发"),
	OP_CTL_Npm_Init(0xa6,"初始化设备协议"),
	
	OP_CTL_ALERT_IO(0xaf,"配置开关设备IO口设置信息"),
	OP_STATE_ALL_MUSIC(0x57, "音乐状态"),
	OP_STATE_ALL_WINDOWS(0x54, "窗帘电机状态"),
	OP_STATE_ALL_AIR(0x55, "空调状态"),
	OP_STATE_ALL_VEN(0x56, "新风机状态"),
	OP_STATE_GET_ALERT_IO(0x6f,"查询开关设备IO口设置信息"),
	OP_STATE_BACKGROUND_LIGHT(0x40, ""), 
	OP_STATE_ALL_LIGHTS(0x41, ""), 
	OP_STATE_SWITCH_ID(0x42, ""), 
	OP_STATE_SWITCH_PORT(0x43, ""), 
	OP_STATE_SCENE_CONFIG(0x44, ""), 
	OP_STATE_GetPorcolInfo(0x72,"获取设备信息"),
	OP_STATE_GetSceneTrigger(0x70,"获取场景触发信息"),
	OP_STATE_DO_SPEC_SWITCH_EXIST(0x45, ""), 
	OP_STATE_NO_DISTURB(0x46, ""), 
	OP_STATE_INFRARED(0x47, ""), 
	OP_STATE_DEVICE_CATEGORY(0x48, ""), 
	OP_STATE_DEVICE_LIST(0x49, ""), 
	OP_STATE_SWITCH_ID_LIST(0x4A, ""), 
	OP_STATE_SPEC_ROOM_DEVICE_LIST(0x4B, ""), 
	OP_STATE_WORKING_MODE(0x4E, ""), 
	OP_STATE_GATEWAY_ID(0x4D, ""),
	OP_STATE_BRIGHTNESS(0x54, ""),
	OP_STATE_SWITCH_OPTIONS(0x5a, ""),
	OP_STATE_SWITCH_LIST(0x5d, ""), 
	OP_STATE_PROTOCOL_CONVERTER_LIST(0x5f, ""), 
	OP_CONFIG_GATEWAY(0x80, ""), 
	OP_CONFIG_SWITCH_PORT(0x81, ""), 
	OP_CONFIG_BACKGROUND_LIGHT(0x82, ""), 
	OP_CONFIG_SCENE(0x83, ""), 
	OP_CONFIG_SWITCH_ID(0x84, ""), 
	OP_CONFIG_INFRARED(0x86, ""), 
	OP_CONFIG_BRIGHTNESS(0x9A, ""), 
	OP_CONFIG_BRIGHTNESS_TWO(0x54, ""), 
	OP_CONFIG_SWITCH_OPTIONS(0x9c, ""), 
	OP_HEARTBEAT(0xff,"");

	/**
	 * Only the one-argument constructor keeps this initial value; the two-argument constructor
	 * always replaces it.
	 */
	private String name = "\u03b4\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";

	private final int byteCode;

	CliPtlOpType(int byteCode) {
		this.byteCode = byteCode;
	}

	CliPtlOpType(int byteCode, String name) {
		this.byteCode = byteCode;
		this.name = name;
	}

	int toByte() {
		return byteCode;
	}

	/**
	 * Maps a received byte to a constant. A byte shared by several constants always decodes to the
	 * same one, e.g. 0x00 to OP_CTL_SCENE.
	 */
	static CliPtlOpType toCliPtlOPType(int codeByte)
			throws CliPtlUndefinedCodeException {
		switch (codeByte) {
		case 0x00:
			return OP_CTL_SCENE;
		case 0x01:
			return OP_CTL_DEVICE;
		case 0x02:
			return OP_CTL_ALL_LIGHTS_OFF;
		case 0x03:
			return OP_CTL_SINGLE_ROOM_ALL_LIGHTS_OFF;
		case 0x04:
			return OP_CTL_NO_DISTURB;
		case 0x0b:
			return OP_CTL_VEN;
		case 0x0c:
			return OP_CTL_AIR;
		case 0x0a:
			return OP_CTL_WINDOWS;
		case 0x0d:
			return OP_CTL_MUSIC;
		case 0x0f:
			return OP_CTL_DOOR;
		case 0x40:
			return OP_STATE_BACKGROUND_LIGHT;
		case 0x41:
			return OP_STATE_ALL_LIGHTS;
		case 0x42:
			return OP_STATE_SWITCH_ID;
		case 0x43:
			return OP_STATE_SWITCH_PORT;
		case 0x44:
			return OP_STATE_SCENE_CONFIG;
		case 0x45:
			return OP_STATE_DO_SPEC_SWITCH_EXIST;
		case 0x46:
			return OP_STATE_NO_DISTURB;
		case 0x47:
			return OP_STATE_INFRARED;
		case 0x48:
			return OP_STATE_DEVICE_CATEGORY;
		case 0x49:
			return OP_STATE_DEVICE_LIST;
		case 0x4a:
			return OP_STATE_SWITCH_ID_LIST;
		case 0x4b:
			return OP_STATE_SPEC_ROOM_DEVICE_LIST;
		case 0x4d:
			return OP_STATE_GATEWAY_ID;
		case 0x4e:
			return OP_STATE_WORKING_MODE;
		// 0x54 always decodes to OP_CONFIG_BRIGHTNESS_TWO, never to OP_STATE_ALL_WINDOWS or
		// OP_STATE_BRIGHTNESS.
		case 0x54:
			return OP_CONFIG_BRIGHTNESS_TWO;
		case 0x55:
			return OP_STATE_ALL_AIR;
		case 0x56:
			return OP_STATE_ALL_VEN;
		case 0x57:
			return OP_STATE_ALL_MUSIC;
		case 0x70:
			return OP_STATE_GetSceneTrigger;
		case 0x6f:
			return OP_STATE_GET_ALERT_IO;
		case 0x72:
			return OP_STATE_GetPorcolInfo;
		case 0x73:
			return OP_CTL_SetTime;
		case 0x80:
			return OP_CONFIG_GATEWAY;
		case 0x81:
			return OP_CONFIG_SWITCH_PORT;
		case 0x82:
			return OP_CONFIG_BACKGROUND_LIGHT;
		case 0x83:
			return OP_CONFIG_SCENE;
		case 0x84:
			return OP_CONFIG_SWITCH_ID;
		case 0x86:
			return OP_CONFIG_INFRARED;
		case 0x9a:
			return OP_CONFIG_BRIGHTNESS;
		case 0x9c:
			return OP_CONFIG_SWITCH_OPTIONS;
		case 0x5a:
			return OP_STATE_SWITCH_OPTIONS;
		case 0x5d:
			return OP_STATE_SWITCH_LIST;
		case 0x5f:
			return OP_STATE_PROTOCOL_CONVERTER_LIST;
		case 0xa0:
			return OP_CTL_SetScene_Trigger;
		case 0xa3:
			return OP_CTL_SetPorcolDevInfo;
		case 0xa4:
			return OP_CTL_delePorcolDevInfo;
		case 0xa5:
			return OP_CTL_SetPorcolInfo;
		case 0xa1:
			return OP_CTL_deleScene_Trigger;
		case 0xa6:
			return OP_CTL_Npm_Init;
		case 0xaf:
			return OP_CTL_ALERT_IO;
		case 0xff:
			return OP_HEARTBEAT;
		// Any byte without a case throws.
		default:
			throw new CliPtlUndefinedCodeException("协议数据中出现未定义字节");

		}

	}


	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * Picks the frame type: LOCAL_* when loginMode is LOCAL, otherwise REMOTE_*. A null loginMode
	 * also gives REMOTE_*.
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
		// OP_STATE_ALL_WINDOWS is grouped with the control operations, not the state ones.
		case OP_STATE_ALL_WINDOWS:
		case OP_CTL_AIR:
		case OP_CTL_MUSIC:
			if (loginMode == CliPtlLoginMode.LOCAL) {
				return CliPtlType.LOCAL_CTL;
			} else {
				return CliPtlType.REMOTE_CTL;
			}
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
		// OP_CTL_SetTime is grouped with the state operations.
		case OP_CTL_SetTime:
			if (loginMode == CliPtlLoginMode.LOCAL) {
				return CliPtlType.LOCAL_STATE;
			} else {
				return CliPtlType.REMOTE_STATE;
			}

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
		// OP_HEARTBEAT, OP_RUN_CODE and OP_RUN_CODE_TWO land here and map to HEARTBEAT whatever
		// the login mode.
		default:
			return CliPtlType.HEARTBEAT;
		}
	}
}
