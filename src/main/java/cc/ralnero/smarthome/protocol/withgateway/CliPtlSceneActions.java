/*
 * A serializable container for a scene's actions: per-device-type switch action bits, dimmer
 * brightness levels, and a raw int array.
 */
package cc.ralnero.smarthome.protocol.withgateway;

import java.io.Serializable;
import java.util.HashMap;

public class CliPtlSceneActions implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public HashMap<CliPtlDevType, HashMap<Integer, HashMap<Integer, CliPtlActionBit>>>	commonList;
	public HashMap<Integer, HashMap<Integer, CliPtlBrightness>>							dimmableList;
	public int																			data[];
	
	/**
	 * Returns true only when commonList and dimmableList are both null or empty. The data array is
	 * not checked.
	 */
	public boolean isAllUnavaliable() {
		if(commonList == null || commonList.isEmpty()) {
			if(null == dimmableList || dimmableList.isEmpty()) {
				return true;
			}
		}
		return false;
	}

}
