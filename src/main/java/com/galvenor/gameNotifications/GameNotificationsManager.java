/*
 * Schedules a daily reminder and posts it as a notification that opens the game.
 * InitGameNotificationsService sets a wake-up alarm one day ahead, whose broadcast comes back to
 * this same class. onReceive then builds the notification, unless BxActivity.isAppRunning()
 * reports the game as running. The icon and text are looked up by resource name, and the title is
 * the app's label.
 */
package com.galvenor.gameNotifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cytelor.marmalade.LoaderActivity;
import com.cytelor.marmalade.bxcustom.BxActivity;

public class GameNotificationsManager extends BroadcastReceiver {
	/**
	 * A fixed notification id, so a reminder that is posted again replaces an unread earlier one
	 * instead of adding a second.
	 */
	private static final int REMINDER_ID = 2;

	// one reminder a day after the game was paused; a later pause replaces it
	public static void InitGameNotificationsService()
	{
		Context context = LoaderActivity.m_Activity;
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent reminderIntent = new Intent( context, GameNotificationsManager.class );
		// The same target and request code 0 give the same PendingIntent on every call, so set()
		// replaces the pending alarm rather than adding another.
		PendingIntent reminder = PendingIntent.getBroadcast( context, 0, reminderIntent, PendingIntent.FLAG_UPDATE_CURRENT );
		alarmManager.set( AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, reminder );
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Returns before anything is built, so no notification is posted while the game is
		// running.
		if ( BxActivity.isAppRunning() )
			return;

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// getIdentifier looks resources up by name at run time, and gives 0 when no resource of
		// that name and type exists.
		int icon = context.getResources().getIdentifier( "icon", "drawable", context.getPackageName() );
		int text = context.getResources().getIdentifier( "notification_text", "string", context.getPackageName() );
		CharSequence title = context.getApplicationInfo().loadLabel( context.getPackageManager() );

		Notification notification = new Notification( icon, title, System.currentTimeMillis() );
		// Tapping the notification starts whatever activity the package declares as its launcher.
		Intent gameIntent = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
		PendingIntent contentIntent = PendingIntent.getActivity( context, 0, gameIntent, 0 );
		notification.setLatestEventInfo( context, title, context.getString( text ), contentIntent );
		mNotificationManager.notify( REMINDER_ID, notification );
	}
}
