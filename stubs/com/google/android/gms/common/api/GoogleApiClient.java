/* Stand-in for Google Play services' GoogleApiClient; sign-in is not rebuilt:
 * connecting succeeds when the device holds a Google account. */
package com.google.android.gms.common.api;

import android.accounts.AccountManager;
import android.content.Context;

public class GoogleApiClient {
	private final Context mContext;
	private boolean mConnected = false;

	public GoogleApiClient(Context context) {
		mContext = context;
	}

	public void connect() {
		// Connects at once here, whereas the real client connects asynchronously.
		mConnected = AccountManager.get(mContext).getAccountsByType("com.google").length > 0;
	}

	public void disconnect() {
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}
}
