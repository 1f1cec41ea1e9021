/*
 * Lists curtain-motor commands with their wire codes and display labels. toByte returns the code
 * and toString returns the label.
 */
package cc.ralnero.smarthome.protocol.withgateway;

public enum CliPtlWindow {

	Cur_On(0x01, "开"),
	Cur_OFF(0x02, "关"),
	Cur_Stop(0x03,"停"),
	Cur_Any(0x04,"控制窗帘张开的大小"),
	Cur_State(0x07,"获取窗帘电机状态");
	


	

	private final int byteCode;
	private final String name;
	CliPtlWindow(int byteCode, String name) {
		this.byteCode = byteCode;
		this.name=name;
	}

	int toByte() {
		return byteCode;
	}
	
	@Override
	public String toString() {
		return name;
	}

}
