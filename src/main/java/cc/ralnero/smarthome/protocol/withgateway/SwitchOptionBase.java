/*
 * Contract for one switch option: SwitchOptions ORs getOptionMask into its option bitmap and
 * writes getOpType, the length and the encode output as one block.
 */
package cc.ralnero.smarthome.protocol.withgateway;

import java.io.Serializable;

public abstract class SwitchOptionBase implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	abstract int getOptionMask();
	abstract int getOpType();
	abstract int[] encode();
}
