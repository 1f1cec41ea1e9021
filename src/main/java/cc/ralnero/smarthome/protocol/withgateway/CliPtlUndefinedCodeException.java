/*
 * Thrown by the protocol enum decoders when a code matches no constant. It only forwards its
 * message to CliPtlException.
 */
package cc.ralnero.smarthome.protocol.withgateway;

public class CliPtlUndefinedCodeException extends CliPtlException {

	private static final long serialVersionUID = 1L;

	public CliPtlUndefinedCodeException(String detailMessage) {
		super(detailMessage);
	}

}
