/*
 * Serializable holder of a protocol id and four further protocol values. newInstance copies the
 * five arguments into the matching public fields in order without validation, and the fields stay
 * writable after construction.
 */
package cc.ralnero.smarthome.protocol.withgateway;

import java.io.Serializable;

public class CliPtlCpmInfo implements Serializable{
	public int  protocolID ;
	public int  protocolshebeizhonglei ;
	public int  protocolshebeixinghao ;
	public int  protocolpotelv ;
	public int  protocolyanzheng ;

	public static CliPtlCpmInfo newInstance(int protocolID,int protocolshebeizhonglei,int protocolshebeixinghao,int protocolpotelv,int protocolyanzheng){
		CliPtlCpmInfo cliPtlCpmInfo = new CliPtlCpmInfo();
		cliPtlCpmInfo.protocolID = protocolID ;
		cliPtlCpmInfo.protocolshebeizhonglei = protocolshebeizhonglei ;
		cliPtlCpmInfo.protocolshebeixinghao = protocolshebeixinghao ;
		cliPtlCpmInfo.protocolpotelv = protocolpotelv ;
		cliPtlCpmInfo.protocolyanzheng = protocolyanzheng ;

		return cliPtlCpmInfo ;
	}
}
