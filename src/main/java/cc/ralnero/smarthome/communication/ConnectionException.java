/*
 * Checked exception, carrying only a message, thrown when a TCP socket cannot be created or
 * configured.
 */
package cc.ralnero.smarthome.communication;

public class ConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConnectionException(String detailMessage) {
		super(detailMessage);
	}
}
