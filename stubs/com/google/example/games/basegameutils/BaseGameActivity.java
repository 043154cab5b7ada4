/* Stand-in for Google's BaseGameActivity helper, on Marmalade's LoaderActivity:
 * signs in through the GoogleApiClient stand-in and tells the subclass how it went. */
package com.google.example.games.basegameutils;

import android.os.Bundle;

import com.cytelor.marmalade.LoaderActivity;
import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends LoaderActivity {
	private GoogleApiClient mClient;

	/* the stand-in's client serves every API, whichever are asked for */
	protected void setRequestedClients(int requestedClients) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mClient = new GoogleApiClient(this);
		super.onCreate(savedInstanceState);
	}

	public GoogleApiClient getApiClient() {
		return mClient;
	}

	public void beginUserInitiatedSignIn() {
		// The outcome is reported at once here, whereas the real helper reports it later.
		mClient.connect();
		if (mClient.isConnected())
			onSignInSucceeded();
		else
			onSignInFailed();
	}

	public void signOut() {
		mClient.disconnect();
	}

	public boolean isSignedIn() {
		return mClient.isConnected();
	}

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();
}
