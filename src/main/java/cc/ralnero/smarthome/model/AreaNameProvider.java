/*
 * Lazily created singleton AreaNameInterpreter that looks up names through the static
 * Area.queryAreaName.
 */
package cc.ralnero.smarthome.model;

public class AreaNameProvider implements AreaNameInterpreter{

	private static AreaNameProvider singleton = null;
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized AreaNameProvider getInstance(){
		if(singleton == null)
			singleton = new AreaNameProvider();
		return singleton;
	}
	
	private AreaNameProvider() {
	}

	@Override
	public String interpret(int areaId) {
		return Area.queryAreaName(areaId);
	}

}
