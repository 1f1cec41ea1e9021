/*
 * Serializable holder of a protocol id and two further values. newInstance copies its three
 * arguments straight into public fields, which callers can still change afterwards.
 */
package cc.ralnero.smarthome.protocol.withgateway;

import java.io.Serializable;

public class CliPtlCpmAddInfo implements Serializable{
	public int  protocolID ;
	public int  SwitchIdIn ;
	public int  SceTypIn ;

	public static CliPtlCpmAddInfo newInstance(int protocolID,int SwitchIdIn,int SceTypIn){
		CliPtlCpmAddInfo cliPtlCpmInfo = new CliPtlCpmAddInfo();
		cliPtlCpmInfo.protocolID = protocolID ;
		cliPtlCpmInfo.SwitchIdIn = SwitchIdIn ;
		cliPtlCpmInfo.SceTypIn = SceTypIn ;
 		return cliPtlCpmInfo ;
	}
}
