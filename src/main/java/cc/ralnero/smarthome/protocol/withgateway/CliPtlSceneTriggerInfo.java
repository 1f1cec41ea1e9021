/*
 * A serializable record of one scene trigger. deviceType starts at 0x14 and the begin and end
 * hours and minutes start at zero, so untouched times read as 00:00.
 */
package cc.ralnero.smarthome.protocol.withgateway;

import java.io.Serializable;

public class CliPtlSceneTriggerInfo implements Serializable {
	public int deviceId, deviceType = 0x14, beginHH = 0, beginmm = 0, endHH = 0,
			endmm = 0, week, switchTriggerAction, sceneId,switchFingerCode;
	public int data[];
}
