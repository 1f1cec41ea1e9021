/*
 * A serializable request that pairs a curtain command with a target device id and a message
 * number.
 */
package cc.ralnero.smarthome.protocol.withgateway;

import java.io.Serializable;

public class CliPtlWindowInfo implements Serializable  {
	
	public int msg_num,deviceId;
	public CliPtlWindow cliPtlWindow;
	/**
	 * Delegates to the three-argument factory with msg_num fixed at 0.
	 */
	public static CliPtlWindowInfo newInstance(CliPtlWindow cliPtlWindow,int deviceId){
		
		return newInstance(cliPtlWindow,0,deviceId);
	}
	
	/**
	 * Fills the public fields directly. A null command is stored as given.
	 */
	public static CliPtlWindowInfo newInstance(CliPtlWindow cliPtlWindow,int msg_num,int deviceId){
		
		CliPtlWindowInfo cliPtlWindowInfo=new CliPtlWindowInfo();
		cliPtlWindowInfo.cliPtlWindow=cliPtlWindow;
		cliPtlWindowInfo.msg_num=msg_num;
		cliPtlWindowInfo.deviceId=deviceId;
		return cliPtlWindowInfo;
	}

}
