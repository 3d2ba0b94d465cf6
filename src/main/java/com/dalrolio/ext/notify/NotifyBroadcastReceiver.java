/*
 * Turns a broadcast carrying id, tickerText, title and message extras into a status-bar
 * notification with the app's icon, the current time, sound and vibration. Tapping the
 * notification starts MyIntentService, and after posting, the id is handed to
 * NotifyManager.removeData.
 */
package com.dalrolio.ext.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class NotifyBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("debug", "NotifyBroadcastReceiver.onReceive start");
		Bundle bData = intent.getExtras();
		// A missing id reads as 0, but if the intent has no extras at all, bData is null and this
		// line throws.
		int nId = bData.getInt("id");
		String strTickerText = bData.getString("tickerText");
		String strContentTitle = bData.getString("title");
		String strContentText = bData.getString("message");
		int nIcon = context.getApplicationInfo().icon;
		long nWhen = System.currentTimeMillis();
		NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(nIcon, strTickerText, nWhen);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.number = 0;

		Intent notificationIntent = new Intent();
		Log.d("debug", MyIntentService.class.getName());
		notificationIntent.setClassName(context,MyIntentService.class.getName());
		// Using nId as the request code keeps one PendingIntent per id, and FLAG_CANCEL_CURRENT
		// replaces an older one for the same id.
		PendingIntent contentIntent = PendingIntent.getService(context, nId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		notification.setLatestEventInfo(context, strContentTitle, strContentText, contentIntent);
		// Posting under the same nId replaces any notification already shown with that id.
		notiManager.notify(nId, notification);
	
		NotifyManager.removeData(context, nId);
	}

}
