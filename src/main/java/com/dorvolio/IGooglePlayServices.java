/*
 * Declares the Google Play Games operations the game calls through a single object: sign-in and
 * sign-out, leaderboards, achievements, score submission, +1 button visibility and saved-game
 * selection. BxActivity implements it and holds screen requests until sign-in succeeds.
 */
package com.dorvolio;

import com.google.android.gms.common.api.GoogleApiClient;

public interface IGooglePlayServices {
	public GoogleApiClient getGoogleApiClient();
	
	public void googleServicesSignOut();
	public void googleServicesSignIn();
	
	public void googleServicesShowLeaderboard(String id);
	public void googleServicesShowLeaderboards();
	
	public void googleServicesShowAchievements();
	public void googleServicesUnlockAchievement(String id);
	public void googleServicesUnlockIncrementalAchievement(String id,int numberOfSteps);
	
	public void googleServicesSubmitScore(String id,long score);
	
	public void googleServicesHidePlusOne();
	public void googleServicesShowPlusOne();
	
	public boolean isGoogleServicesSignedIn();
	
	public void savedGamesSelect();
	
}
