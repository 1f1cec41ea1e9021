/*
 * Lazily created singleton SceneNameInterpreter that resolves a scene id to its name through
 * Scene.querySceneName.
 */
package cc.ralnero.smarthome.model;

public class SceneNameProvider implements SceneNameInterpreter
{	
	/**
	 * Singleton
	 */
	private SceneNameProvider() { }
	
	private static SceneNameProvider singleton = null;
	
	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized SceneNameProvider getInstance()
	{
		if (singleton == null)
		{
			singleton = new SceneNameProvider();
		}
		return singleton;
	}

	@Override
	public String interpret(int sceneId)
	{
		return Scene.querySceneName(sceneId);
	}
}
