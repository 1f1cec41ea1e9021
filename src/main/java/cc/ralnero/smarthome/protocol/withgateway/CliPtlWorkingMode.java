/*
 * Lists the gateway's working modes and their wire codes. toByte encodes a mode, and toCliPtlType
 * decodes a code back to its mode.
 */
package cc.ralnero.smarthome.protocol.withgateway;

public enum CliPtlWorkingMode {

	SETTING(CliPtlCode.WORKING_MODE_SETTING), AP(CliPtlCode.WORKING_MODE_AP),
	CLIENT(CliPtlCode.WORKING_MODE_CLIENT), WAN(CliPtlCode.WORKING_MODE_WAN);

	private final int byteCode;

	CliPtlWorkingMode(int byteCode) {
		this.byteCode = byteCode;
	}

	int toByte() {
		return byteCode;
	}

	/**
	 * Every mode has a case here, so each code from toByte decodes back to its own mode. Any other
	 * code throws CliPtlUndefinedCodeException.
	 */
	static CliPtlWorkingMode toCliPtlType(int codeByte)
			throws CliPtlUndefinedCodeException {
		switch (codeByte) {
		case CliPtlCode.WORKING_MODE_WAN:
			return WAN;
		case CliPtlCode.WORKING_MODE_CLIENT:
			return CLIENT;
		case CliPtlCode.WORKING_MODE_AP:
			return AP;
		case CliPtlCode.WORKING_MODE_SETTING:
			return SETTING;
		default:
			throw new CliPtlUndefinedCodeException("不存在对应的协议类型");

		}
	}

}
