/*
 * A plain holder of public fields describing one device's network ports, identity and login
 * values; NetSdk.SearchDevice takes an array of these. Only UserName has a preset default.
 */
package com.xm;

public class SearchDeviceInfo {
	public	String	HostIP;
	public	String	HostName;
	public	int	Socketstyle;
	public	int	TCPPort;
	public	int	SSLPort;
	public	int	HttpPort;
	public	String	UserName="admin";
	public	String	PassWord;
	public	String	DevName;
	public	int	MonMode;
	public	int	TransferPlan;
	public	String	sSn;
	public	String	sMac;
	public	int	UDPPort;
	public	int	MaxConn;
	public	int	MaxBps;
	public  boolean bSelcet;
	public  int guId;
	/**
	 * Boxed Integer, so it stays null until set, while the int fields default to 0.
	 */
	public  Integer channelId;
	public  String wifi_ssid;
	public int bPushMsg;
	public String	Submask;
	public String Gateway;
	public boolean bUseHSDownLoad;

}
