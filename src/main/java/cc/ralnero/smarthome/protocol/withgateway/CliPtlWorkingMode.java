package cc.ralnero.smarthome.protocol.withgateway;

public enum CliPtlWorkingMode {

	SETTING(0x00), AP(0x01), CLIENT(0x02), WAN(0x03);

	private final int byteCode;

	CliPtlWorkingMode(int byteCode) {
		this.byteCode = byteCode;
	}

	int toByte() {
		return byteCode;
	}

	/**
	 * Decodes working-mode bytes 0x00 to 0x03; any other byte throws CliPtlUndefinedCodeException.
	 */
	static CliPtlWorkingMode toCliPtlType(int codeByte)
			throws CliPtlUndefinedCodeException {
		switch (codeByte) {
		case 0x03:
			return WAN;
		case 0x02:
			return CLIENT;
		case 0x01:
			return AP;
		case 0x00:
			return SETTING;
		default:
			throw new CliPtlUndefinedCodeException("不存在对应的协议类型");

		}
	}

}
