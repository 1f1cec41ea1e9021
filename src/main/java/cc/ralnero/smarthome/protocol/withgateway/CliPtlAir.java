/*
 * Holds a function id and an order value for an air request and flattens them into a two-element
 * list, function id first.
 */
package cc.ralnero.smarthome.protocol.withgateway;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CliPtlAir  implements Serializable{

	public static final int STATE_AIR_GET = 11;

	public int funId = STATE_AIR_GET;
	public int order = 0x01;
	private int devId = 0x01;


	private CliPtlAir(int funId,int order){
		this.funId = funId ;
		this.order = order ;
	}

	public static CliPtlAir newInstance(int funId,int order){
		return  new CliPtlAir(funId,order);
	}

	public int getFunId(){
		return funId;
	}
	/**
	 * Reads the public fields when called, so a changed funId or order shows up in the next list.
	 */
	public List<Integer> toArray(){
		List<Integer> list = new ArrayList<>();
		list.add(funId);
		list.add(order);

		return list ;
	}
}
