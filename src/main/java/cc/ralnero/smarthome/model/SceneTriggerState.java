/*
 * Singleton holding the latest scene trigger state array taken from a gateway message. saveState
 * replaces the whole array when CliPtlMsg.getAllState yields one. It returns false, keeping the
 * previous array, on a null result or CliPtlUndefinedCodeException.
 */
package cc.ralnero.smarthome.model;

import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlUndefinedCodeException;

public class SceneTriggerState extends BaseState
{	
	private static final String TAG = SceneTriggerState.class.getSimpleName();
	
	/**
	 * Starts empty, and saveState only assigns non-null arrays, so the getter never returns null.
	 */
	private int[] sceneTriggerState = new int[0];
	
	private static SceneTriggerState singleton = null;
	
	private SceneTriggerState() { }
	
	public static synchronized SceneTriggerState getInstance()
	{
		if (singleton == null)
		{
			singleton = new SceneTriggerState();
		}
		return singleton;
	}
	
	public int[] getSceneTriggerState()
	{
		return sceneTriggerState;
	}
	
	@Override
	protected boolean saveState(CliPtlMsg pm)
	{
		try 
		{
			int[] state = pm.getAllState();
			if (state == null)
				return false;
			
			sceneTriggerState = state;
			
			return true;
		}
		catch (CliPtlUndefinedCodeException e) 
		{
			return false;
		}
	}
}
