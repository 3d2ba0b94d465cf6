package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

/**
 * Stand-in for the Xiaomi game center SDK's platform, a sign-in and payment service that can't be
 * had here. It keeps the screen orientation it is told; no account can sign in, so a login
 * answers a failure code, and nothing can be paid, so a payment answers the cancel code.
 */
public class MiCommplatform {
	public static final int LOGIN_FAIL = -102;
	public static final int PAY_CANCEL = -18004;

	private static final MiCommplatform theInstance = new MiCommplatform();
	public ScreenOrientation orientation = ScreenOrientation.horizontal;

	public static MiCommplatform getInstance() {
		return theInstance;
	}

	public void update_screen_orientation(ScreenOrientation screenOrientation) {
		orientation = screenOrientation;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		listener.finishLoginProcess(LOGIN_FAIL, null);
	}

	public void miUniPayOnline(Activity activity, MiBuyInfoOnline buyInfo, Bundle roleInfo, OnPayProcessListener listener) {
		Log.i("MiCommplatform", "miUniPayOnline " + buyInfo + " " + roleInfo);
		listener.finishPayProcess(PAY_CANCEL);
	}
}
