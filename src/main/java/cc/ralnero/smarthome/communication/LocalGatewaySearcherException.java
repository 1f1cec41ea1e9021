/*
 * Checked exception that gateway discovery throws, with a message naming the failure cause.
 */
package cc.ralnero.smarthome.communication;

public class LocalGatewaySearcherException extends Exception {

	private static final long serialVersionUID = 1L;

	public LocalGatewaySearcherException(String detailMessage) {
		super(detailMessage);
	}
}
