/*
 * Turns an area id into an area name; Area and AreaNameProvider implement it.
 */
package cc.ralnero.smarthome.model;

public interface AreaNameInterpreter {
	public abstract String interpret(int areaId);
}
