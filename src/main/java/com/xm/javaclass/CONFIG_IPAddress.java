/*
 * Stores an IPv4 address as four bytes and prints it in dotted-decimal form.
 */
package com.xm.javaclass;

public class CONFIG_IPAddress 
{
	public byte[] st_0_ip = new byte[4];
	
	
	public String getIp()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(GetIPValue(st_0_ip[0])).append(".").append(GetIPValue(st_0_ip[1])).append(".").append(GetIPValue(st_0_ip[2])).append(".").append(GetIPValue(st_0_ip[3]));
		return sb.toString();
	}
	
	public void setIp(int ip1 , int ip2 , int ip3 , int ip4)
	{
		st_0_ip[0] = (byte)ip1;
		st_0_ip[1] = (byte)ip2;
		st_0_ip[2] = (byte)ip3;
		st_0_ip[3] = (byte)ip4;
	}
	
	private int GetIPValue(byte b)
	{
		// Java bytes are signed, so a stored 200 reads as -56; adding 256 restores 200.
		int i = b;
		return i < 0 ? i + 256 : i;
	}
}
