/*
 * Checked exception carrying a message about server protocol errors.
 */
package cc.ralnero.smarthome.protocol.withserver;

public class SerPtlException extends Exception {

	private static final long serialVersionUID = 1L;

	public SerPtlException(String detailMessage) {
		super(detailMessage);
	}
}
