/*
 * Checks the daily reminder end to end. Pausing Main schedules one alarm a day ahead, and firing
 * that alarm posts a notification that opens Main. When Main is only paused, not stopped and
 * destroyed, firing the alarm posts nothing.
 */
package com.galvenor.gameNotifications;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dalsano.frenchsworld.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameNotificationsManagerTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	private ScheduledAlarm pauseMain(ActivityController<Main> main) throws Exception {
		// Pausing twice must still leave exactly one alarm, which shows that the second pause
		// replaced the first.
		main.pause().resume();
		long before = System.currentTimeMillis();
		main.pause();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		ScheduledAlarm reminder = shadowOf(alarms).getNextScheduledAlarm();
		// The trigger time must lie between one day after the moment just before the pause and one
		// day after now.
		assertTrue(reminder.getTriggerAtMs() >= before + AlarmManager.INTERVAL_DAY);
		assertTrue(reminder.getTriggerAtMs() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
		return reminder;
	}

	@Test
	public void reminderAfterTheGameEndsOpensIt() throws Exception {
		ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
		ScheduledAlarm reminder = pauseMain(main);
		// Main is stopped and destroyed before the alarm fires, which is the case where a
		// notification is expected.
		main.stop().destroy();
		// Sends the alarm's PendingIntent as AlarmManager would. Idling the looper delivers the
		// broadcast to the receiver.
		reminder.operation.send();
		ShadowLooper.idleMainLooper();
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("French's World", shadowOf(notification).getContentTitle());
		assertEquals(app.getString(app.getResources().getIdentifier("notification_text", "string", app.getPackageName())), shadowOf(notification).getContentText());
		assertEquals(app.getResources().getIdentifier("icon", "drawable", app.getPackageName()), notification.icon);
		// Tapping the notification launches Main, the package's launcher activity.
		assertEquals(Main.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void reminderWhileTheGameRunsPostsNothing() throws Exception {
		// Here Main is only paused, so the reminder must post nothing.
		ScheduledAlarm reminder = pauseMain(Robolectric.buildActivity(Main.class).setup());
		reminder.operation.send();
		ShadowLooper.idleMainLooper();
		assertEquals(0, shadowOf(notifications).size());
	}
}
