/*
 * Started by the PendingIntent that NotifyBroadcastReceiver attaches to its notification, it runs
 * on IntentService's worker thread and ignores the incoming intent's contents. It asks
 * isAppInForeground, which scans running processes for the app's own process at foreground
 * importance, and when none is found it starts BattleAlert as a new task.
 */
package com.dalrolio.ext.notify;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalrolio.ram.BattleAlert;

import java.util.List;

public class MyIntentService extends IntentService{
	
	public MyIntentService() {
		// The string passed to super becomes the name of the worker thread.
		super("com.dalrolio.ext.notify.MyIntentService");
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d("debug", "MyIntentService.onHandleIntent start");
		Context ctx = this.getApplicationContext();
		boolean isRun = isAppInForeground(ctx);
		if(!isRun){
			//start MainActivity
		    Log.d("debug", "start MainActivity");
			Intent intent2 = new Intent();  
		    intent2.setClassName(ctx, BattleAlert.class.getName());  
		    // FLAG_ACTIVITY_NEW_TASK is required because the start comes from an application
		    // context, not from an activity.
		    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		    ctx.startActivity(intent2);
		}
	}

	private boolean isAppInForeground(Context c){
		ActivityManager activityManager = (ActivityManager)c.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
		String name = c.getPackageName();
	    // A null process list skips the loop, so the app counts as not in the foreground and
	    // BattleAlert gets launched.
	    if (procInfos != null)
	    {
		    for (final ActivityManager.RunningAppProcessInfo proc : procInfos) {
		    	// Only a process at IMPORTANCE_FOREGROUND whose name equals the package name counts
		    	// as foreground.
		    	if(proc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && proc.processName.equals(name)){
		    		Log.d("debug", "is App In Foreground," + name);
		    		return true;
		    	}
		    }
	    }
	    Log.d("debug", "is App Not In Foreground," + name);
	    return false;
	}
}
