package cc.ralnero.smarthome.protocol.base;

public interface ProtocolImpl {
	/* all parameters are count by byte(s) unit */
	public static final int GENERAL_LENGTH_LIMITATION = 90;
	/**
	 * Local scene messages get a tighter cap than the general limit of 90 bytes.
	 */
	public static final int LOCAL_SCENE_LENGTH_LIMITATION = 72;
	/**
	 * Encoded size in bytes, for comparison with the limits above.
	 */
	public int length();
}
