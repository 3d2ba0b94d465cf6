package com.dalrolio.ram.advertiser;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the game's Tapjoy ad wrapper; the ad service can't be had here, so init only logs
 * that it started.
 */
public class Tapjoy {
	private static final Tapjoy theInstance = new Tapjoy();

	public static Tapjoy getInstance() {
		return theInstance;
	}

	public void init(Context context) {
		Log.i("Tapjoy", "init " + context.getPackageName());
	}
}
