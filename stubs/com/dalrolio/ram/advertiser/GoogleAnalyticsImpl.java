package com.dalrolio.ram.advertiser;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the game's Google Analytics wrapper; the analytics service can't be had here, so
 * init only logs that it started.
 */
public class GoogleAnalyticsImpl {
	private static final GoogleAnalyticsImpl theInstance = new GoogleAnalyticsImpl();

	public static GoogleAnalyticsImpl getInstance() {
		return theInstance;
	}

	public void init(Context context) {
		Log.i("GoogleAnalyticsImpl", "init " + context.getPackageName());
	}
}
