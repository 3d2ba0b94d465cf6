/*
 * Tests local notifications end to end. DeviceHelper.sendNotify schedules an alarm, firing it
 * posts the notification, and tapping it starts MyIntentService. That service opens BattleAlert
 * only when the app is not in front. The stored data under the "notify" preferences is checked to
 * appear on scheduling and to go on posting or cancelling.
 */
package com.dalrolio.ext.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dalrolio.ext.DeviceHelper;
import com.dalrolio.ram.BattleAlert;
import com.dalrolio.ram.LaunchedApp;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class NotifyTest extends LaunchedApp {

	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private NotificationManager notifications() {
		return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private SharedPreferences data() {
		return activity.getSharedPreferences("notify", Context.MODE_PRIVATE);
	}

	/**
	 * Fires the first scheduled alarm and lets the receiver run, then returns the notification
	 * posted under id 5.
	 */
	private Notification fire() {
		shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarms().get(0));
		idle();
		return shadowOf(notifications()).getNotification(5);
	}

	@Test
	public void notificationIsPostedAfterTheDelay() {
		long before = System.currentTimeMillis();
		DeviceHelper.sendNotify(5, "ticker", "Title", "Text", 60);
		long at = alarms().get(0).triggerAtTime;
		// The delay is in seconds: 60 gives a trigger time between the time before the call plus
		// 60000 ms and the current time plus 60000 ms.
		assertTrue(at >= before + 60000 && at <= System.currentTimeMillis() + 60000);
		assertTrue(data().contains("5"));
		Notification posted = fire();
		assertEquals("ticker", posted.tickerText.toString());
		assertEquals("Title", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Text", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Posting removes the stored data for the id.
		assertFalse(data().contains("5"));
	}

	@Test
	public void sameIdReplacesAndCancelRemovesEverything() {
		DeviceHelper.sendNotify(5, "t1", "First", "one", 10);
		DeviceHelper.sendNotify(5, "t2", "Second", "two", 20);
		// The id is the alarm's request code, so a second send with id 5 replaces the first alarm
		// and its extras; one alarm fires, titled "Second".
		assertEquals(1, alarms().size());
		assertEquals("Second", fire().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		DeviceHelper.sendNotify(5, "t3", "Third", "three", 30);
		// Cancelling removes the pending alarm, any posted notification and the stored data
		// together.
		DeviceHelper.cancleNotify(5);
		assertTrue(alarms().isEmpty());
		assertNull(shadowOf(notifications()).getNotification(5));
		assertFalse(data().contains("5"));
	}

	/**
	 * Tapping sends the notification's content intent, which starts a service rather than an
	 * activity.
	 */
	private Intent tapServiceIntent() throws Exception {
		DeviceHelper.sendNotify(5, "ticker", "Title", "Text", 1);
		fire().contentIntent.send();
		return shadowOf(activity.getApplication()).getNextStartedService();
	}

	@Test
	public void tapStartsBattleAlertWhenAppIsNotInFront() throws Exception {
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// With no running processes listed, the app does not count as in front, so the service
		// starts BattleAlert.
		shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
		Intent service = tapServiceIntent();
		assertEquals(MyIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildIntentService(MyIntentService.class, service).create().handleIntent();
		Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(BattleAlert.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void tapDoesNotStartBattleAlertWhenAppIsInFront() throws Exception {
		// A foreground process named after the package counts as the app being in front, so no
		// activity is started.
		ActivityManager.RunningAppProcessInfo front = new ActivityManager.RunningAppProcessInfo();
		front.processName = activity.getPackageName();
		front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.singletonList(front));
		Robolectric.buildIntentService(MyIntentService.class, tapServiceIntent()).create().handleIntent();
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
	}
}
