/*
 * Singleton holder for the latest air state array parsed from a gateway message.
 * BaseState.setState notifies observers only when saveState returns true, and addObserver notifies
 * at once.
 */
package cc.ralnero.smarthome.model;

import cc.ralnero.smarthome.protocol.withgateway.CliPtlAction;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlUndefinedCodeException;

public class AirState extends BaseState{
	private static final String TAG = SocketState.class.getSimpleName();
	private static AirState singleton = null;

	public static synchronized AirState getInstance() {
		if (singleton == null)
			singleton = new AirState();
		return singleton;
	}

	private AirState() {
	}

	/**
	 * Starts empty, so readers get a zero-length array rather than null before any message
	 * arrives.
	 */
	private int venState[] = new int[0];

	public int[] getAirState() {
		return venState;
	}

	/**
	 * When element 3 is between 0 and 255, its lowest bit decides the result. For example, 5 pads
	 * to 00000101, the last character is 1, so ON. Arrays shorter than 7 give OFF.
	 */
	public CliPtlAction getSpecSocketState(int areaId, int socketId) {
		int aMsg[] = venState;
		if (aMsg != null && aMsg.length >= 7) {
			String str = Integer.toBinaryString(Integer.parseInt(aMsg[3] + "",
					10));
			int len = 8 - str.length();
			for (int i = 0; i < len; i++) {
				str = "0" + str;
			}
			str = str.substring(7, 8);
			boolean check = "1".equals(str);
			if (check) {
				return CliPtlAction.ON;
			} else {
				return CliPtlAction.OFF;
			}
		} else {
			return CliPtlAction.OFF;
		}
	}


	@Override
	protected boolean saveState(CliPtlMsg pm) {
		try {
			int[] state = pm.getAllState();
			if (state == null)
				return false;
			else {
				venState = state;
				return true;
			}
		} catch (CliPtlUndefinedCodeException e) {
			return false;
		}
	}

}
