/*
 * Singleton keeping the latest raw int state array from CliPtlMsg.getAllState. saveState replaces
 * the array whole and returns false, keeping the old one, when the message yields null or throws
 * CliPtlUndefinedCodeException.
 */
package cc.ralnero.smarthome.model;

import cc.ralnero.smarthome.protocol.withgateway.CliPtlAction;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlUndefinedCodeException;

public class WindowState extends BaseState
{
	private static final String TAG = SocketState.class.getSimpleName();
	
	/**
	 * Starts as an empty array, and only non-null arrays are ever assigned, so getWindowState
	 * never returns null.
	 */
	private int[] windowState = new int[0];
	
	private static WindowState singleton = null;
	
	private WindowState() { }
	
	
	public static synchronized WindowState getInstance()
	{
		if (singleton == null)
		{
			singleton = new WindowState();
		}
		return singleton;
	}
	
	public int[] getWindowState()
	{
		return windowState;
	}
	
	
	public CliPtlAction getSpecSocketState(final int areaId, final int socketId)
	{
		int[] data = windowState;
		if (data == null || data.length < 0)
			return CliPtlAction.OFF;
		
		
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
			
			windowState = state;
			
			return true;
		}
		catch (CliPtlUndefinedCodeException e) 
		{
			return false;
		}
	}
}
