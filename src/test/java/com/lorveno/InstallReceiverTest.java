/*
 * Checks the install-referrer receiver. An INSTALL_REFERRER broadcast aimed at this package stores
 * its referrer extra in the default shared preferences under "referrer". A broadcast without that
 * extra stores nothing.
 */
package com.lorveno;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {
	private final Context app = RuntimeEnvironment.getApplication();

	private String referrerKept(Intent broadcast) {
		// setPackage limits delivery to this app's receivers, and idling the main looper makes the
		// delivery happen before the preference is read.
		app.sendBroadcast(broadcast.setPackage(app.getPackageName()));
		ShadowLooper.idleMainLooper();
		// The null default tells "nothing kept" apart from any stored value.
		return PreferenceManager.getDefaultSharedPreferences(app).getString("referrer", null);
	}

	@Test
	public void playStoreReferrerIsKept() {
		Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=newsletter");
		assertEquals("utm_source=newsletter", referrerKept(broadcast));
	}

	@Test
	public void broadcastWithoutExtrasKeepsNothing() {
		assertNull(referrerKept(new Intent("com.android.vending.INSTALL_REFERRER")));
	}
}
