/*
 * Classifies the active network for the caller: 1 for Wi-Fi, 2 for mobile data, and 0 for any
 * other type, no available network, or no connectivity service.
 */
package com.xm.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetWork {
	public static int NetWorkUseful(Context activtiy) {
		ConnectivityManager cm = (ConnectivityManager) activtiy
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return 0;
		}
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isAvailable()) {
			String name = netInfo.getTypeName();

			if (name.equalsIgnoreCase("WIFI")) {
				return 1;
			} else if (name.equalsIgnoreCase("MOBILE")) {
				return 2;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

}
