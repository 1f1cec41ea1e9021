/*
 * Singleton keeping the most recent alert IO state array taken from a gateway message. Through
 * BaseState, observers are notified when saveState succeeds and whenever one is added.
 */
package cc.ralnero.smarthome.model;

import cc.ralnero.smarthome.protocol.withgateway.CliPtlAction;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlUndefinedCodeException;

public class AlertIOState extends BaseState{
	private static final String TAG = SocketState.class.getSimpleName();
	private static AlertIOState singleton = null;

	public static synchronized AlertIOState getInstance() {
		if (singleton == null)
			singleton = new AlertIOState();
		return singleton;
	}

	private AlertIOState() {
	}

	/**
	 * Empty array, not null, until the first valid message.
	 */
	private int venState[] = new int[0];

	public int[] getAlertIOState() {
		return venState;
	}

	/**
	 * Reports ON when element 3, padded to eight binary digits, ends in 1. For example, 6 gives
	 * 00000110, which ends in 0, so OFF. Fewer than 7 elements also yields OFF.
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
			// A null state array or an undefined code leaves the previous array in place and
			// suppresses notification.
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
