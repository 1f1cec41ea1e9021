/*
 * Holds the push-message permission name as a string constant.
 */
package cc.ralnero.smarthome;

public final class Manifest {

	public static final class permission {
		public static final String JPUSH_MESSAGE = "cc.ralnero.smarthome.pro.permission.JPUSH_MESSAGE";
	}
}
