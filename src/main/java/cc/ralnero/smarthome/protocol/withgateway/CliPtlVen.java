/*
 * Lists fresh-air ventilator commands, each with a wire code and display label. toByte encodes a
 * command, toCliPtlAction decodes one, and toString returns the label.
 */
package cc.ralnero.smarthome.protocol.withgateway;

public enum CliPtlVen {

	Ven_On(0x01, "打开"),
	Ven_OFF(0x02, "关闭"),
	Ven_Auto_Model(0x03,"自动"),
	Ven_uAuto_Model(0x04,"手动"),
	Ven_time_Model(0x05,"时间"),
	Ven_Stop_Model(0x06,"停止"),
	Ven_Low_Model(0x07,"低速度"),
	Ven_Mid_Model(0x08,"中速度"),
	Ven_Hight_Model(0x09,"高速度"),
	Ven_State(0x0d,"获取状态");
	


	

	private final int byteCode;
	private final String name;
	CliPtlVen(int byteCode, String name) {
		this.byteCode = byteCode;
		this.name=name;
	}

	int toByte() {
		return byteCode;
	}

	/**
	 * Accepts codes 0x01 through 0x09 and 0x0d. Any other code, such as 0x0a, 0x0b or 0x0c, throws
	 * CliPtlUndefinedCodeException. For example, 0x07 yields Ven_Low_Model.
	 */
	static CliPtlVen toCliPtlAction(int codeByte)
			throws CliPtlUndefinedCodeException {
		switch (codeByte) {
		case 0x01:
			return Ven_On;
		case 0x02:
			return Ven_OFF;
		case 0x03:
			return Ven_Auto_Model;
		case 0x04:
			return Ven_uAuto_Model;
		case 0x05:
			return Ven_time_Model;
		case 0x06:
			return Ven_Stop_Model;
		case 0x07:
			return Ven_Low_Model;
		case 0x08:
			return Ven_Mid_Model;
		case 0x09:
			return Ven_Hight_Model;
		case 0x0d:
			return Ven_State;
		default:
			throw new CliPtlUndefinedCodeException("不存在对应的协议类型");
		}
	}
	
	/**
	 * Returns the label, so a logged command shows its display text rather than its identifier.
	 */
	@Override
	public String toString(){
		return name;
	}

}
