/*
 * Singleton holding socket states as nested SparseArrays keyed by area id and then socket id.
 * saveState swaps in the whole map decoded by CliPtlMsg.getAllDeviceState. A null result or
 * CliPtlUndefinedCodeException returns false and keeps the old map. The getters hand out the
 * stored map itself.
 */
package cc.ralnero.smarthome.model;

import android.util.SparseArray;

import cc.ralnero.smarthome.protocol.withgateway.CliPtlAction;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlUndefinedCodeException;

public class SocketState extends BaseState
{
	private static final String TAG = SocketState.class.getSimpleName();
	
	private SparseArray<SparseArray<CliPtlAction>> socketState = new SparseArray<SparseArray<CliPtlAction>>();
	
	private static SocketState singleton = null;
	
	private SocketState() { }
	
	
	public static synchronized SocketState getInstance()
	{
		if (singleton == null)
		{
			singleton = new SocketState();
		}
		return singleton;
	}
	
	public SparseArray<SparseArray<CliPtlAction>> getAllSocketState()
	{
		return socketState;
	}
	
	
	public SparseArray<CliPtlAction> getSpecAreaSocketState(final int areaId)
	{
		return socketState.get(areaId);
	}
	
	
	/**
	 * Returns null when the area has no entry or the socket within it has none.
	 */
	public CliPtlAction getSpecSocketState(final int areaId, final int socketId)
	{
		SparseArray<CliPtlAction> actions = getSpecAreaSocketState(areaId);
		if (actions != null)
			return actions.get(socketId);
		else
			return null;
	}
	
	@Override
	protected boolean saveState(CliPtlMsg pm)
	{
		try 
		{
			SparseArray<SparseArray<CliPtlAction>> state = pm.getAllDeviceState();
			if (state == null)
				return false;
			
			socketState = state;
			
			return true;
		}
		catch (CliPtlUndefinedCodeException e) 
		{
			return false;
		}
	}
}
