/*
 * Maps a scene id to a readable scene name.
 */
package cc.ralnero.smarthome.model;

/**
 * Interpreter用来将整数转换为有意义的字符串
 *
 */
public interface SceneNameInterpreter
{
	public String interpret(int sceneId);
}
