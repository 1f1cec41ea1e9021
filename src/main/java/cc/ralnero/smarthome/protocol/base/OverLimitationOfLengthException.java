/*
 * Checked exception that carries only a detail message and adds no state of its own.
 */
package cc.ralnero.smarthome.protocol.base;

public class OverLimitationOfLengthException extends Exception {

	private static final long serialVersionUID = 1L;

	public OverLimitationOfLengthException(String detailMessage) {
		super(detailMessage);
	}

}
