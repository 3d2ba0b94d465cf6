package com.dalrolio.ext.notify;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules local notifications: an alarm per id broadcasts to NotifyBroadcastReceiver, which
 * posts the notification. The data of each pending notification is kept in the app's
 * SharedPreferences under its id until it is posted or cancelled.
 */
public class NotifyManager {
	private static final String PREFS_NAME = "notify";

	private static PendingIntent getAlarmIntent(Context context, int nId, Intent intent) {
		intent.setClass(context, NotifyBroadcastReceiver.class);
		// One alarm per id: the id is the request code, and a new one replaces the extras.
		return PendingIntent.getBroadcast(context, nId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static void sendNotify(Context context, int nId, String tickerText, String title, String message, int delay) {
		Intent intent = new Intent();
		intent.putExtra("id", nId);
		intent.putExtra("tickerText", tickerText);
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 1000L, getAlarmIntent(context, nId, intent));
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(String.valueOf(nId), tickerText + "\n" + title + "\n" + message).commit();
	}

	public static void cancleNotify(Context context, int nId) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(getAlarmIntent(context, nId, new Intent()));
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(nId);
		removeData(context, nId);
	}

	public static void removeData(Context context, int nId) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(String.valueOf(nId)).commit();
	}
}
