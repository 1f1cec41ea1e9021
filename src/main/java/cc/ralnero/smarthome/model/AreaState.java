/*
 * Singleton holding per-area no-disturb flags taken from gateway messages. Through BaseState,
 * observers are notified each time saveState stores a new array.
 */
package cc.ralnero.smarthome.model;

import android.util.SparseBooleanArray;

import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlUndefinedCodeException;

public class AreaState extends BaseState {
	private static AreaState singleton = null;

	public static synchronized AreaState getInstance() {
		if (singleton == null)
			singleton = new AreaState();
		return singleton;
	}

	private SparseBooleanArray areaNoDistrubState;

	private AreaState() {
		areaNoDistrubState = new SparseBooleanArray();
	}

	@Override
	protected boolean saveState(CliPtlMsg pm) {
		try {
			// Replaces the whole array and reports success even if the message returns null.
			areaNoDistrubState = pm.getNoDisturbState();
			return true;
		} catch (CliPtlUndefinedCodeException e) {
			return false;
		}
	}

	public SparseBooleanArray getAllAreaNoDisturbState() {
		return areaNoDistrubState;
	}

	/**
	 * 
	 * @param id
	 * @return true 表示勿扰
	 */
	public boolean getSpecAreaNoDisturbState(int id) {
		if (areaNoDistrubState != null) {
			// Ids missing from the array read as false, meaning the area is not in no-disturb
			// mode.
			return areaNoDistrubState.get(id);
		} else {
			return false;
		}
	}

}
