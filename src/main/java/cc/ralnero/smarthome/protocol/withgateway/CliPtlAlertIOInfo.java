/*
 * Plain serializable holder for six alert IO values. newInstance copies its arguments into the
 * public fields in order and does no range checks, so alert and useScene accept values other than
 * 0 and 1.
 */
package cc.ralnero.smarthome.protocol.withgateway;

import java.io.Serializable;

public class CliPtlAlertIOInfo implements Serializable{
	public int  io1 ;
	public int  io2 ;
	public int  alert ;//是否为告警设备————//1byte ,0-不是；1-是
	public int  useScene ;//是否使用场景联动————//1byte ,0-不使用；1-使用
	public int  inverse ;
	public int  number6 ;

	public static CliPtlAlertIOInfo newInstance(int io1,int io2,int alert,int useScene,int inverse,int number6){
		CliPtlAlertIOInfo cliPtlLightInfo = new CliPtlAlertIOInfo();
		cliPtlLightInfo.io1 = io1 ;
		cliPtlLightInfo.io2 = io2 ;
		cliPtlLightInfo.alert = alert ;
		cliPtlLightInfo.useScene = useScene ;
		cliPtlLightInfo.inverse = inverse ;
		cliPtlLightInfo.number6 = number6 ;
		return cliPtlLightInfo ;
	}

}
