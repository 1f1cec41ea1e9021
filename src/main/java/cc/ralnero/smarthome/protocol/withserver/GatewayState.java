/*
 * Maps the one-byte gateway state to ONLINE (0x00) or OFFLINE (0x01) and back through toByte.
 * decode throws SerPtlUndefinedCodeException for any other byte, such as 0x02.
 */
package cc.ralnero.smarthome.protocol.withserver;

public enum GatewayState {
	
	/**
	 * 网关在线
	 */
	ONLINE(Code.OP_DATA_GATEWAY_STATE_ONLINE, "网关在线"),
	
	/**
	 * 网关离线
	 */
	OFFLINE(Code.OP_DATA_GATEWAY_STATE_OFFLINE, "网关离线");
	
	private final int byteCode;
	private String desc;
	
	/**
	 * The one-argument constructor leaves desc null, so toString would fall back to the constant
	 * name.
	 */
	private GatewayState(int byteCode) {
		this.byteCode = byteCode;
	}
	
	private GatewayState(int byteCode, String desc) {
		this.byteCode = byteCode;
		this.desc = desc;
	}
	
	int toByte() {
		return this.byteCode;
	}
	
	static GatewayState decode(int codeByte) throws SerPtlUndefinedCodeException {
		switch (codeByte) {
		case Code.OP_DATA_GATEWAY_STATE_ONLINE:
			return ONLINE;
		case Code.OP_DATA_GATEWAY_STATE_OFFLINE:
			return OFFLINE;
		default:
			throw new SerPtlUndefinedCodeException("");
		}
	}
	
	@Override
	public String toString() {
		if (this.desc != null) {
			return this.desc;
		}
		return super.toString();
	}
	
}
