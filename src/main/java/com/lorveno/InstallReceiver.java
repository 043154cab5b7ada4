/*
 * Broadcast receiver that stores the referrer string from the incoming intent in the default
 * shared preferences under the key "referrer", where other code can read it later.
 */
package com.lorveno;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class InstallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		// Any exception, such as one from a null extras bundle, is caught and ignored so a
		// malformed broadcast cannot crash the receiver; a missing referrer leaves any stored
		// value unchanged.
		try {
			Bundle extras = intent.getExtras();
			String referrer = extras.getString("referrer");
			if (referrer != null) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("referrer", referrer);
				editor.commit();
			}
		} catch (Exception e) {
		}
	}
}
