/*
 * Maps a Wi-Fi capabilities string to a code: CCMP with WPA or WPA2 gives 1, TKIP gives 2, WEP
 * gives 3, and anything else 0. WPA2 is checked first, so WPA2 with both ciphers yields 1.
 */
package com.xm.utils;

public class WifiUtils
{
	public static int getEncrypType(String capabilities)
	{
		if(capabilities.contains("WPA2") && capabilities.contains("CCMP"))
		{
			return 1;
		}
		else if(capabilities.contains("WPA2") && capabilities.contains("TKIP"))
		{
			return 2;
		}
		else if(capabilities.contains("WPA") && capabilities.contains("TKIP"))
		{
			return 2;
		}
		else if(capabilities.contains("WPA") && capabilities.contains("CCMP"))
		{
			return 1;
		}
		else if(capabilities.contains("WEP"))
		{
			return 3;
		}
		else
		{
			return 0;
		}
		
	}
	
}
