/*
 * Maps packet types to their wire codes. toByte encodes a type, and toCliPtlType decodes a code
 * back. CliPtlOpType.getCliPtltype uses this enum when choosing the local or remote variant of an
 * operation.
 */
package cc.ralnero.smarthome.protocol.withgateway;

public enum CliPtlType {
	DEVICE_TO_MOBILE(CliPtlCode.PTL_TYPE_DEVICE_TO_MOBILE),
	DEVICE_TO_DEVICE(CliPtlCode.PTL_TYPE_DEVICE_TO_DEVICE),
	GATEWAY_TO_MOBILE(CliPtlCode.PTL_TYPE_GATEWAY_TO_MOBILE),
	LOCAL_CTL(CliPtlCode.PTL_TYPE_LOCAL_CTL),
	LOCAL_STATE(CliPtlCode.PTL_TYPE_LOCAL_STATE),
	LOCAL_CONFIG(CliPtlCode.PTL_TYPE_LOCAL_CONFIG),
	REMOTE_CTL(CliPtlCode.PTL_TYPE_REMOTE_CTL),
	REMOTE_STATE(CliPtlCode.PTL_TYPE_REMOTE_STATE),
	REMOTE_CONFIG(CliPtlCode.PTL_TYPE_REMOTE_CONFIG),
	HEARTBEAT(CliPtlCode.PTL_TYPE_HEARTBEAT);

	private final int byteCode;

	CliPtlType(int byteCode) {
		this.byteCode = byteCode;
	}

	/**
	 * Package-private code lookup, used when writing the packet-type field of a frame.
	 */
	int toByte() {
		return byteCode;
	}

	/**
	 * Every constant has a case here, so toCliPtlType(t.toByte()) returns t for each type. Any
	 * other code throws CliPtlUndefinedCodeException. The order of the cases does not affect the
	 * result.
	 */
	static CliPtlType toCliPtlType(int codeByte)
			throws CliPtlUndefinedCodeException {
		switch (codeByte) {
		case CliPtlCode.PTL_TYPE_REMOTE_CTL:
			return REMOTE_CTL;
		case CliPtlCode.PTL_TYPE_REMOTE_STATE:
			return REMOTE_STATE;
		case CliPtlCode.PTL_TYPE_REMOTE_CONFIG:
			return REMOTE_CONFIG;
		case CliPtlCode.PTL_TYPE_GATEWAY_TO_MOBILE:
			return GATEWAY_TO_MOBILE;
		case CliPtlCode.PTL_TYPE_DEVICE_TO_DEVICE:
			return DEVICE_TO_DEVICE;
		case CliPtlCode.PTL_TYPE_DEVICE_TO_MOBILE:
			return DEVICE_TO_MOBILE;
		case CliPtlCode.PTL_TYPE_HEARTBEAT:
			return HEARTBEAT;
		case CliPtlCode.PTL_TYPE_LOCAL_CONFIG:
			return LOCAL_CONFIG;
		case CliPtlCode.PTL_TYPE_LOCAL_STATE:
			return LOCAL_STATE;
		case CliPtlCode.PTL_TYPE_LOCAL_CTL:
			return LOCAL_CTL;
		default:
			throw new CliPtlUndefinedCodeException("不存在对应的协议类型");

		}
	}

}
