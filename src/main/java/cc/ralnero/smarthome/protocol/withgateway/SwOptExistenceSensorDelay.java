/*
 * Holds the existence sensor's delay as a single value, read from and written to a one-element
 * array.
 */
package cc.ralnero.smarthome.protocol.withgateway;

public class SwOptExistenceSensorDelay extends SwitchOptionBase {

	private static final long serialVersionUID = 1L;

	/**
	 * This is a range for callers; the constructor, setDelay and decode store any value as given.
	 */
	public static int MIN_VALUE = 1;
	public static int MAX_VALUE = 60;
	
	private int delay;
	
	SwOptExistenceSensorDelay(int delay) {
		this.delay = delay;
	}
	
	public void setDelay(int delay) {
		this.delay = delay;
	}
	
	public int getDelay() {
		return this.delay;
	}
	
	@Override
	int getOptionMask() {
		return 0x100;
	}

	/**
	 * Only data[0] is read, and any further entries are ignored.
	 */
	static SwOptExistenceSensorDelay decode(int[] data) {
		return new SwOptExistenceSensorDelay(data[0]);
	}

	@Override
	int[] encode() {
		return new int[] {
				delay	
		};
	}

	@Override
	int getOpType() {
		return 8;
	}

}
