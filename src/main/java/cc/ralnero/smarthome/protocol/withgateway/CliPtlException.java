/*
 * Checked exception for this protocol package that carries only a detail message.
 */
package cc.ralnero.smarthome.protocol.withgateway;

public class CliPtlException extends Exception {

    private static final long serialVersionUID = 1L;

    public CliPtlException(String detailMessage) {
        super(detailMessage);
    }

}
