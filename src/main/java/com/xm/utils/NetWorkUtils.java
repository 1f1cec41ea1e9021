/*
 * Static network helpers. One finds this device's first non-loopback IPv4 address, and another
 * pings an address through the shell ping command. A third compares two dotted addresses by
 * everything before the last dot. The last probes the neighbours of a gateway address for one that
 * does not answer, and it builds on pingIP by reading its exit code.
 */
package com.xm.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class NetWorkUtils
{
       /**
        * Walks every interface and address in enumeration order and returns the first IPv4 address
        * that is not loopback. Returns null if there is none or if the interface list cannot be
        * read.
        */
       public static final String getLocalAddress()
       {      
               try
               {
            	   for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
                   {
                      NetworkInterface intf = en.nextElement();
                       for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
                      {
                         InetAddress inetAddress = enumIpAddr.nextElement();
                           if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress()))
                           {
                               return inetAddress.getHostAddress().toString();
                          }
                       }
                  }
              }
               catch (SocketException ex)
               {
                  System.out.println("WifiPreference IpAddress---error-" + ex.toString());
               }
               return null;
        }
       
       /**
        * Returns the exit code of ping sending one echo request with a deadline of timeouts
        * seconds; getUnUseIP reads 1 as no reply and 2 as a failure. The finally block destroys
        * the process and closes its three streams even when waitFor is interrupted.
        */
       public static final int pingIP(String ip, int timeouts) throws  IOException, InterruptedException  
       {  
           Process p = Runtime.getRuntime().exec("ping -c 1 -w " + timeouts + " " + ip);
           try
           {
               return p.waitFor();
           }
           finally
           {
               p.destroy();
               p.getOutputStream().close();
               p.getInputStream().close();
               p.getErrorStream().close();
           }
       }  
       
       public static final boolean isSameSegment(String ipOne,String ipTwo)
       {
    	   	int lastPos = ipOne.lastIndexOf(".");
	   	    String preIP1 = ipOne.substring(0, lastPos);
	   	    
	   	    lastPos = ipTwo.lastIndexOf(".");
	   	    String preIP2 = ipTwo.substring(0, lastPos);
    	   
	   	    if(preIP1.equals(preIP2))
	   	    {
	   	    	return true;
	   	    }
	   	    else
	   	    {
	   	    	return false;
	   	    }
       }

       public static String getUnUseIP(String gateway)
       {
    	   int lastPos = gateway.lastIndexOf(".");
    	   String str = gateway.substring(lastPos + 1, gateway.length());
    	   String str2 = gateway.substring(0, lastPos);
    	   OutputDebug.OutputDebugLogD("NetWorkUtil", "str:"+str);
    	   int pingRet = -1;
    	   for(int i = 1;i <= 10;i++)
    	   {
    		   int strInt = Integer.parseInt(str) + i;
    		   if(strInt >= 254)
    		   {
    			   strInt = Integer.parseInt(str) - i;
    		   }		   		   
    		   String ip = str2 + "."+strInt;
    		   try
    		   {
    			    // If ping throws, pingRet keeps its earlier value (-1 on the first try), which
    			    // cannot be 1 or 2 here, so the loop moves on.
    			    pingRet = pingIP(ip,1);
    		   }
    		   catch (IOException e)
    		   {
    			 e.printStackTrace();
    		   } catch (InterruptedException e)
    		   {
    			e.printStackTrace();
    		   }
    		   // 1: no reply, address is free; 2: ping failed
    		   if(pingRet == 1) 
    		   {
    			   return ip;
    		   }
    		   else if(pingRet == 2)
    		   {
    			   return null;
    		   }
    	   } 
    	   return null;
       }
}
