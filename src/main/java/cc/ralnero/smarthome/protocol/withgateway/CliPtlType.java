package cc.ralnero.smarthome.protocol.withgateway;

/**
 * Each remote code is its local counterpart plus 100, e.g. LOCAL_CTL 0x65 (101) and REMOTE_CTL
 * 0xc9 (201).
 */
public enum CliPtlType {
	DEVICE_TO_MOBILE(0x01), DEVICE_TO_DEVICE(0x02), GATEWAY_TO_MOBILE(0x03), LOCAL_CTL(
			0x65), LOCAL_STATE(0x66), LOCAL_CONFIG(0x67), REMOTE_CTL(0xc9), REMOTE_STATE(
			0xca), REMOTE_CONFIG(0xcb), HEARTBEAT(0xff);

	private final int byteCode;

	CliPtlType(int byteCode) {
		this.byteCode = byteCode;
	}

	int toByte() {
		return byteCode;
	}

	/**
	 * Inverse of toByte, since every constant has its own byte; any other byte throws.
	 */
	static CliPtlType toCliPtlType(int codeByte)
			throws CliPtlUndefinedCodeException {
		switch (codeByte) {
		case 0xc9:
			return REMOTE_CTL;
		case 0xca:
			return REMOTE_STATE;
		case 0xcb:
			return REMOTE_CONFIG;
		case 0x03:
			return GATEWAY_TO_MOBILE;
		case 0x02:
			return DEVICE_TO_DEVICE;
		case 0x01:
			return DEVICE_TO_MOBILE;
		case 0xff:
			return HEARTBEAT;
		case 0x67:
			return LOCAL_CONFIG;
		case 0x66:
			return LOCAL_STATE;
		case 0x65:
			return LOCAL_CTL;
		default:
			throw new CliPtlUndefinedCodeException("不存在对应的协议类型");

		}
	}

}
