package com.dalsano.frenchsworld;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	static final String GAMES = "com.google.android.gms.games.";

	static Main launch(boolean playServices, boolean account) {
		Context app = RuntimeEnvironment.getApplication();
		if (playServices) {
			PackageInfo gms = new PackageInfo();
			gms.packageName = "com.google.android.gms";
			shadowOf(app.getPackageManager()).installPackage(gms);
		}
		if (account)
			shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	static IntentForResult screen(Main main, String action, int requestCode) {
		// Each call consumes one started activity, and returns null when none is left.
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		assertEquals(requestCode, started.requestCode);
		return started;
	}

	@Test
	public void startLaysOutHiddenPlusOneAndClearsNotifications() {
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification posted before launch is gone after Main starts, so the count is 0.
		notifications.notify(1, new Notification());
		Main main = launch(false, false);
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(View.INVISIBLE, main._mPlusOneMediumButton.getVisibility());
		main._mPlusOneMediumButton.performClick();
		// The +1 button starts hidden. A click still opens the Play Store page with request code
		// 0.
		assertEquals("https://play.google.com/store/apps/details?id=com.dalsano.frenchfly", screen(main, Intent.ACTION_VIEW, 0).intent.getDataString());
	}

	@Test
	public void signInAndOut() {
		Main main = launch(true, true);
		main.googleServicesSignIn();
		assertTrue(main.isGoogleServicesSignedIn());
		main.googleServicesSignOut();
		assertFalse(main.isGoogleServicesSignedIn());
	}

	@Test
	public void withoutPlayServicesSignInStartsNothing() {
		Main main = launch(false, true);
		main.googleServicesSignIn();
		main.googleServicesShowAchievements();
		assertFalse(main.isGoogleServicesSignedIn());
		// Without Play services, neither sign-in nor the achievements screen starts anything.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void leaderboards() {
		Main main = launch(true, true);
		main.googleServicesSignIn();
		main.googleServicesShowLeaderboard("board-1");
		assertEquals("board-1", screen(main, GAMES + "SHOW_LEADERBOARD", 22222).intent.getStringExtra("leaderboardId"));
		main.googleServicesShowLeaderboards();
		screen(main, GAMES + "SHOW_LEADERBOARDS", 33333);
		main.googleServicesSubmitScore("board-1", 1200);
		assertEquals(Long.valueOf(1200), Games.Leaderboards.scores.get("board-1").get(0));
	}

	@Test
	public void achievements() {
		Main main = launch(true, true);
		main.googleServicesSignIn();
		main.googleServicesShowAchievements();
		screen(main, GAMES + "SHOW_ACHIEVEMENTS", 11111);
		main.googleServicesUnlockAchievement("first-word");
		main.googleServicesUnlockIncrementalAchievement("hundred-words", 3);
		main.googleServicesUnlockIncrementalAchievement("hundred-words", 4);
		assertTrue(Games.Achievements.unlocked.contains("first-word"));
		// Incremental steps add up: 3 + 4 = 7.
		assertEquals(Integer.valueOf(7), Games.Achievements.steps.get("hundred-words"));
	}

	@Test
	public void screenAskedBeforeSignInOpensOnceSignedIn() {
		Main main = launch(true, true);
		// Asking for a screen while signed out signs in first, then opens the requested screen.
		main.googleServicesShowLeaderboard("board-2");
		assertTrue(main.isGoogleServicesSignedIn());
		assertEquals("board-2", screen(main, GAMES + "SHOW_LEADERBOARD", 22222).intent.getStringExtra("leaderboardId"));
		main.googleServicesSignOut();
		main.googleServicesShowLeaderboards();
		screen(main, GAMES + "SHOW_LEADERBOARDS", 33333);
		// After each sign-out, the next screen request signs in again and still opens.
		main.googleServicesSignOut();
		main.googleServicesShowAchievements();
		screen(main, GAMES + "SHOW_ACHIEVEMENTS", 11111);
	}

	@Test
	public void failedSignInDropsRequestAndSignedOutSendsNothing() {
		// With no account, sign-in fails. The test then checks that requests made while signed out
		// are dropped, and are neither opened nor sent once a later sign-in succeeds.
		Main main = launch(true, false);
		main.googleServicesShowLeaderboard("board-3");
		main.googleServicesShowAchievements();
		main.googleServicesSubmitScore("board-3", 50);
		main.googleServicesUnlockAchievement("never");
		main.googleServicesUnlockIncrementalAchievement("never", 1);
		assertFalse(main.isGoogleServicesSignedIn());
		shadowOf(AccountManager.get(main)).addAccount(new Account("player@example.com", "com.google"));
		main.googleServicesSignIn();
		assertTrue(main.isGoogleServicesSignedIn());
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		assertNull(Games.Leaderboards.scores.get("board-3"));
		assertFalse(Games.Achievements.unlocked.contains("never") || Games.Achievements.steps.containsKey("never"));
	}

	@Test
	public void plusOneShownAndHidden() {
		Main main = launch(false, false);
		main.googleServicesShowPlusOne();
		assertEquals(View.VISIBLE, main._mPlusOneMediumButton.getVisibility());
		main.googleServicesHidePlusOne();
		assertEquals(View.INVISIBLE, main._mPlusOneMediumButton.getVisibility());
	}

	@Test
	public void savedGamesPicker() {
		Main main = launch(true, true);
		main.googleServicesSignIn();
		main.savedGamesSelect();
		// The saved-games picker gets the title "Saved Games" and request code 9002.
		assertEquals("Saved Games", screen(main, GAMES + "SELECT_SNAPSHOT", 9002).intent.getStringExtra("title"));
	}
}
