/*
 * Singleton keeping the latest raw int state array from CliPtlMsg.getAllState. The array is
 * replaced whole on success and kept on a null result or CliPtlUndefinedCodeException.
 * getSpecSocketState reads an on/off flag from it.
 */
package cc.ralnero.smarthome.model;

import cc.ralnero.smarthome.protocol.withgateway.CliPtlAction;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlUndefinedCodeException;

public class VenState extends BaseState
{
	private static final String TAG = SocketState.class.getSimpleName();
	
	private int[] venState = new int[0];
	
	private static VenState singleton = null;
	
	private VenState() { }
	
	
	public static synchronized VenState getInstance()
	{
		if (singleton == null)
		{
			singleton = new VenState();
		}
		return singleton;
	}
	
	public int[] getVenState()
	{
		return venState;
	}
	
	
	
	public CliPtlAction getSpecSocketState(final int areaId, final int socketId)
	{
		int[] data = venState;
		// Arrays with fewer than 10 entries count as OFF.
		if (data == null || data.length < 10)
			return CliPtlAction.OFF;
		
		// The first digit of the 8-digit binary form of data[1] decides the result. 130 gives
		// 10000010, so ON, and 5 pads to 00000101, so OFF. Values above 255, or negative ones,
		// give more than 8 digits starting with 1, so ON.
		String state = Integer.toBinaryString(Integer.parseInt(data[1] + "", 10));
		int len = 8 - state.length();
		for (int i = 0; i < len; i++)
		{
			state = "0" + state;
		}
		boolean check = "1".equals(state.substring(0, 1));
		if (check)
			return CliPtlAction.ON;
		else
			return CliPtlAction.OFF;
	}
	
	
	@Override
	protected boolean saveState(CliPtlMsg pm)
	{
		try 
		{
			int[] state = pm.getAllState();
			if (state == null)
				return false;
			
			venState = state;
			
			return true;
		}
		catch (CliPtlUndefinedCodeException e) 
		{
			return false;
		}
	}
}
