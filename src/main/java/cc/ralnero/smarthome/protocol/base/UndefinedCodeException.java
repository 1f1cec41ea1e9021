/*
 * Checked exception that holds only a detail message and adds no fields.
 */
package cc.ralnero.smarthome.protocol.base;

public class UndefinedCodeException extends Exception {

	private static final long serialVersionUID = 1L;


	public UndefinedCodeException(String detailMessage) {
		super(detailMessage);
	}

}
