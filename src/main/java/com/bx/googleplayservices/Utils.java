/*
 * Checks whether Google Play services can be used on this device and caches the answer in a static
 * flag that other code reads through canUseServices. rcode keeps the raw status of the last check.
 */
package com.bx.googleplayservices;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class Utils {
	private static boolean useServices = false;
	public static int rcode = 13;
	public static boolean checkAvaiability(Context act){
		rcode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(act);
		if(rcode!=ConnectionResult.SUCCESS){
			useServices = false;
			Log.d("GPG", "NO ESTA EL SERVICIO!");
		}
		else
			useServices = true;
		return useServices;
	}
	
	/**
	 * Returns false until checkAvaiability has run at least once.
	 */
	public static boolean canUseServices(){
		return useServices;
	}


}
