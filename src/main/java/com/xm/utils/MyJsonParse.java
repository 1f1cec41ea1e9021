/*
 * Reads a device description from a JSON string in one forward pass and fills a new DevInfo with
 * the host IP, serial number, TCP port, host name bytes and device type. The constructor only
 * wraps the string in a streaming reader. getDevInfo consumes that reader, so each instance parses
 * its string once. Every key that is not copied is still read or skipped, which keeps the reader
 * aligned on the next name.
 */
package com.xm.utils;

import android.annotation.SuppressLint;
import android.util.JsonReader;

import com.xm.DevInfo;

import java.io.IOException;
import java.io.StringReader;

@SuppressLint("NewApi")
public class MyJsonParse
{
	private JsonReader mReader;
	private DevInfo mDevInfo;
	public MyJsonParse(String jsonstr)
	{
		 mReader = new JsonReader(new StringReader(jsonstr));
	}
	
	/**
	 * Expects a top-level object, and every copied field sits in the nested NetWork.NetCommon
	 * object. A missing key leaves the matching DevInfo field at its default. An IOException is
	 * thrown when a value's JSON type does not match what its branch reads, e.g. TCPPort given as
	 * a non-numeric string.
	 */
	public DevInfo getDevInfo() throws IOException
	{
		  mReader.beginObject();
		  mDevInfo = new DevInfo();
		  while(mReader.hasNext())
		  {
			String key = mReader.nextName();
			if("Name".equals(key))
			{
				mReader.nextString();
			}
			else if("NetWork.NetCommon".equals(key))
			{
				mReader.beginObject();
				while(mReader.hasNext())
				{
					key = mReader.nextName();
					if("DeviceID".equals(key))
					{
						mReader.nextString();
					}
					else if("HostIP".equals(key))
					{
						
						// The HostIP string is converted by DataUtils.HexParse, and the same
						// result is stored as both Ip and HostIp.
						mDevInfo.Ip = DataUtils.HexParse(mReader.nextString());
						mDevInfo.HostIp = mDevInfo.Ip;
						OutputDebug.OutputDebugLogD("MyJsonParse", "ip:"+mDevInfo.Ip);
					}
					else if("SN".equals(key))
					{
						mDevInfo.SerialNumber = mReader.nextString();
					}
					else if("TCPPort".equals(key))
					{
						mDevInfo.TCPPort = mReader.nextInt();
					}
					else if("GateWay".equals(key))
					{
						mReader.nextString();
					}
					else if("HostName".equals(key))
					{
						String str = mReader.nextString();
						if(str != null)
						{
							// The host name is kept as GBK-encoded bytes rather than as a String.
							mDevInfo.DevName = str.getBytes("GBK");
						}
						
					}
					else if("DeviceType".equals(key))
					{
						String str = mReader.nextString();
						mDevInfo.DeviceType = str;
					}
					else if("HttpPort".equals(key))
					{
						mReader.nextInt();
					}
					else if("MAC".equals(key))
					{						
						mReader.nextString();						
					}
					else if("MaxBps".equals(key))
					{
						mReader.nextInt();
					}
					else if("MonMode".equals(key))
					{			
						mReader.nextString();
					}
					else if("SN".equals(key))
					{
						mReader.nextString();
					}
					else if("SSLPort".equals(key))
					{
						mReader.nextInt();
					}
					else if("Submask".equals(key))
					{
						mReader.nextString();
					}
					else if("TCPMaxConn".equals(key))
					{
						mReader.nextInt();
					}
					else if("TCPPort".equals(key))
					{
						mReader.nextInt();
					}
					else if("TransferPlan".equals(key))
					{
						mReader.nextString();
					}
					else if("UDPPort".equals(key))
					{
						mReader.nextInt();
					}
					else if("UseHSDownLoad".equals(key))
					{
						mReader.nextBoolean();
					}
					else
					{
						// An unknown key's value is skipped whole, including nested objects or
						// arrays, so the loop resumes at the next name.
						mReader.skipValue();
					}
				}
				mReader.endObject();
			}
			else if("Ret".equals(key))
			{
				mReader.nextInt();
			}
			else if("SessionID".equals(key))
			{
				mReader.nextString();
			}
			else if("SearchType".equals(key))
			{
				mReader.nextString();
			}
			else
			{
				// Same whole-value skip at the top level.
				mReader.skipValue();
			}
		  }
		  mReader.endObject();		
		return mDevInfo;
	}

}
