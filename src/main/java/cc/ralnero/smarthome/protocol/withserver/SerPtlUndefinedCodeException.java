/*
 * Thrown by SerPtlOpType.fromByteCode when a received operation code matches none of its cases.
 */
package cc.ralnero.smarthome.protocol.withserver;

public class SerPtlUndefinedCodeException extends SerPtlException {

    private static final long serialVersionUID = 1L;

    public SerPtlUndefinedCodeException(String detailMessage) {
        super(detailMessage);
    }
}
