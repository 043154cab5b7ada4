/*
 * Game activity that connects the native game to Google Play Games for sign-in, leaderboards,
 * achievements, scores, saved-game selection and a +1 button. onCreate checks service availability
 * before the base activity is created. Requests made while signed out are stored in flags and
 * start a sign-in; onSignInSucceeded then opens one pending screen, and onSignInFailed clears them
 * all. Static fields let other code reach the live instance and learn whether it is running. The
 * +1 button is inflated from a layout resource in onCreate and initialized again on resume and
 * whenever it is shown or hidden.
 */
package com.cytelor.marmalade.bxcustom;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.RenvaNex.RenvaNex;
import com.galvenor.gameNotifications.GameNotificationsManager;
import com.bx.googleplayservices.Utils;
import com.dorvolio.IGooglePlayServices;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.PlusOneButton;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.cytelor.marmalade.LoaderActivity;

public class BxActivity extends BaseGameActivity implements IGooglePlayServices{
	/**
	 * Set in onCreate before super.onCreate, so it points at the most recently created instance;
	 * onDestroy does not clear it.
	 */
	public static BxActivity singleton;
	/**
	 * True from onCreate until onDestroy; other code reads it through isAppRunning.
	 */
	private static boolean _isAppRunning = false;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The availability check and setRequestedClients run before super.onCreate, so the base
		// activity already has them when it starts; if services are missing, no clients are
		// requested.
		Utils.checkAvaiability(this);		
		if(Utils.canUseServices()){
			this.setRequestedClients(15);
		}
		singleton = this;
		super.onCreate(savedInstanceState);
		// Called here and again on every resume.
		RenvaNex.Initialize();
		_isAppRunning = true;

		//get google plus one button ready
		SetGooglePlusOne();		

		// Clears every notification this app has posted once the game is opened.
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();

	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		_isAppRunning = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		GameNotificationsManager.InitGameNotificationsService();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		RenvaNex.Initialize();
		// Immersive sticky mode exists only from API 19, so older devices keep the default system
		// UI; the flags are set again on each resume because the system can reset them while the
		// app is in the background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			int uiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

			View decorView = findViewById(android.R.id.content);
			decorView.setSystemUiVisibility(uiVisibility);
		}

		//update plus one
		UpdateGooglePlusOne();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		return super.dispatchKeyEvent(event); /* we always call back to the Marmalade defaults */
	}
	
	public static boolean isAppRunning()
	{
		return _isAppRunning;
	}
	// --- end android lifecycle ---
	
	
	//google services
	// --- gpg ---
	private static GoogleApiClient _gApiClient = null;
		
	@Override
	public GoogleApiClient getGoogleApiClient() {	
		// Fetches the client from the base activity on each call and refreshes the static copy.
		_gApiClient = getApiClient();
		return _gApiClient;
	} 

	/**
	 * Set by the sign-in callbacks. The show and submit methods do not read it; they ask
	 * isSignedIn directly.
	 */
	public boolean _googlePlayConnected = false;
	/**
	 * Pending-request flags are set while signed out so onSignInSucceeded can open the requested
	 * screen; an empty id means all leaderboards instead of one.
	 */
	public boolean _googlePlayLeaderboardRequested = false;
	public String _googlePlayLeaderboardRequestedId = "";
	public boolean _googlePlayAchievementsRequested = false;	
	private boolean _googlePlayCloudSaveRequested = false;
	private byte[] _googlePlayCloudSaveRequestData = null;
	private Bitmap _googlePlayCloudSaveRequestCoverImage = null;
	private String _googlePlayCloudSaveRequestDesc = "";
	public boolean _googlePlayCloudLoadRequested = false;
	/**
	 * Records whether the +1 button should be shown, so SetGooglePlusOne hides a newly inflated
	 * button unless it was already asked to be visible.
	 */
	public boolean _googlePlayPlusOneVisible = false;

	
	@Override
	public void onSignInFailed() {
		// Drops every pending request, so a later successful sign-in does not open a screen asked
		// for before the failure.
		_googlePlayConnected = false;
		_googlePlayLeaderboardRequested = false;
		_googlePlayLeaderboardRequestedId = "";
		_googlePlayAchievementsRequested = false;
		_googlePlayCloudSaveRequested = false;
		_googlePlayCloudSaveRequestData = null;
		_googlePlayCloudSaveRequestCoverImage = null;
		_googlePlayCloudSaveRequestDesc = "";
		_googlePlayCloudLoadRequested = false;
	}
	
	@Override
	public void onSignInSucceeded() {
		_googlePlayConnected = true;
		// At most one pending screen opens per sign-in: a leaderboard request comes before an
		// achievements request, and the achievements flag stays set if both were pending.
		if(_googlePlayLeaderboardRequested)
		{
			// Example: googleServicesShowLeaderboard("abc") while signed out leaves the id "abc",
			// so this opens that board with request code 22222; googleServicesShowLeaderboards
			// leaves "", so all boards open with 33333.
			if(!"".equals(_googlePlayLeaderboardRequestedId))
				startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getGoogleApiClient(), _googlePlayLeaderboardRequestedId), 22222);
			else
				startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getGoogleApiClient()), 33333);
			
			// Cleared after launching, so a later reconnect does not open the board again.
			_googlePlayLeaderboardRequested = false;
			_googlePlayLeaderboardRequestedId = "";
		}
		else if(_googlePlayAchievementsRequested)
		{
		    startActivityForResult(Games.Achievements.getAchievementsIntent(getGoogleApiClient()), 11111);
		    _googlePlayAchievementsRequested = false;
		}
	}

	// --- plus one ---

	private static final String URL = "https://play.google.com/store/apps/details?id=com.dalsano.frenchfly";
	public PlusOneButton _mPlusOneMediumButton;

	private static final int PLUS_ONE_REQUEST_CODE = 0;
	/**
	 * Builds the +1 overlay in LoaderActivity.m_Activity, not in this instance: it inflates the
	 * layout named fragment_main, wraps it in a RelativeLayout pinned to the top left and adds
	 * that over the existing content. Layout and view ids are looked up by name at runtime, and
	 * getIdentifier returns 0 for a name that is not found.
	 */
	void SetGooglePlusOne()
	{
		RelativeLayout _layoutP1 = new RelativeLayout(LoaderActivity.m_Activity);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		LayoutInflater inflater = (LayoutInflater) LoaderActivity.m_Activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int actionLayout = LoaderActivity.m_Activity.getResources().getIdentifier("fragment_main", "layout", LoaderActivity.m_Activity.getPackageName());
		View actionLayoutView = inflater.inflate(actionLayout, null);
		_layoutP1.addView(actionLayoutView,rlp);
		
		// The same params are used for the inner view and its wrapper, so both stay at the top
		// left.
		LoaderActivity.m_Activity.addContentView(_layoutP1, rlp);
		
		// Find the Google +1 button, caching it for later use.
		int plus_one_id = LoaderActivity.m_Activity.getResources().getIdentifier("plus_one_medium_button", "id", LoaderActivity.m_Activity.getPackageName());
		// The search runs in the loader activity, so the button must be part of the layout
		// inflated above.
		_mPlusOneMediumButton = (PlusOneButton) LoaderActivity.m_Activity.findViewById(plus_one_id);
		_mPlusOneMediumButton.initialize(URL, PLUS_ONE_REQUEST_CODE);
		if(!_googlePlayPlusOneVisible)
			_mPlusOneMediumButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Runs initialize again with the same link and request code; the null check covers calls made
	 * before SetGooglePlusOne has set the button.
	 */
	void UpdateGooglePlusOne()
	{
		if(_mPlusOneMediumButton!=null)
			_mPlusOneMediumButton.initialize(URL, PLUS_ONE_REQUEST_CODE);
	}
	
	@Override
	public void googleServicesShowLeaderboard(String id)
	{
		// When signed in, the board opens at once with request code 22222. Otherwise the id is
		// stored and sign-in starts, and onSignInSucceeded opens the board. If services are
		// unavailable, no sign-in starts and the request stays pending.
		if(isGoogleServicesSignedIn())
			startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getGoogleApiClient(), id), 22222);
		else {
			_googlePlayLeaderboardRequested = true;
			_googlePlayLeaderboardRequestedId = id;
			if(Utils.canUseServices()) beginUserInitiatedSignIn();
		}
	}

	@Override
	public void googleServicesShowLeaderboards()
	{
		if(isGoogleServicesSignedIn())
			startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getGoogleApiClient()), 33333);
		else {
			// The empty id tells onSignInSucceeded to open the screen with all leaderboards.
			_googlePlayLeaderboardRequested = true;
			_googlePlayLeaderboardRequestedId = "";
			if(Utils.canUseServices()) beginUserInitiatedSignIn();
		}
	}
	
	@Override
	public void googleServicesShowAchievements()
	{
		if(isGoogleServicesSignedIn())
			startActivityForResult(Games.Achievements.getAchievementsIntent(getGoogleApiClient()), 11111);
		else 
		{
			_googlePlayAchievementsRequested = true;
			if(Utils.canUseServices()) beginUserInitiatedSignIn();
		}
	}
	
	@Override
	public void googleServicesUnlockAchievement(String id)
	{
		// Unlocks, increments and score submissions made while signed out are dropped, not queued.
		if(isGoogleServicesSignedIn())
			Games.Achievements.unlock(getGoogleApiClient(), id);
	}
	@Override
	public void googleServicesUnlockIncrementalAchievement(String id,int numberOfSteps)
	{
		if(isGoogleServicesSignedIn())
			Games.Achievements.increment(getGoogleApiClient(), id, numberOfSteps);
	}

	@Override
	public void googleServicesShowPlusOne()
	{
		UpdateGooglePlusOne();
		_googlePlayPlusOneVisible = true;
		_mPlusOneMediumButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void googleServicesHidePlusOne()
	{
		UpdateGooglePlusOne();
		_googlePlayPlusOneVisible = false;
		_mPlusOneMediumButton.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void googleServicesSignIn(){
		// Sign-in and sign-out both do nothing when the availability check in onCreate failed.
		if(Utils.canUseServices()) beginUserInitiatedSignIn(); 
	}
	
	@Override
	public void googleServicesSignOut(){
		if(Utils.canUseServices()) signOut();
	}

	@Override
	public void googleServicesSubmitScore(String leaderboard, long score){
		if(isGoogleServicesSignedIn())
			Games.Leaderboards.submitScore(getGoogleApiClient(), leaderboard, score);
	}
	
	@Override
	public boolean isGoogleServicesSignedIn(){
		return isSignedIn();
	}

	private final static int RC_SELECT_SNAPSHOT = 9002;
	@Override
	public void savedGamesSelect() {
		// Opens the snapshot picker titled "Saved Games" with adding and deleting allowed and -1
		// as the display limit; its result comes back to onActivityResult under
		// RC_SELECT_SNAPSHOT, and that method only passes it to the base class.
		Intent savedGamesIntent = Games.Snapshots.getSelectSnapshotIntent(getGoogleApiClient(),
				"Saved Games",true,true,-1);
        startActivityForResult(savedGamesIntent, RC_SELECT_SNAPSHOT);
	}
}
