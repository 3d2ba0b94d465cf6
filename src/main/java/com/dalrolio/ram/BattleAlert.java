package com.dalrolio.ram;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.dalrolio.ext.RamPluginHandler;
import com.dalrolio.inapp.GooglePurchase;
import com.dalrolio.ram.uc.R;

import java.util.Random;

/**
 * The game's activity. The native game library draws the screen and calls back through
 * DeviceHelper; the codes it sends go to a RamPluginHandler on the main thread.
 */
public class BattleAlert extends Activity {
	public static String DialogType = null;
	public static final Random RANDOM = new Random();

	private static BattleAlert theInstance = null;
	private static RamPluginHandler theHandler = null;

	static {
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		theInstance = this;
		theHandler = new RamPluginHandler();
	}

	@Override
	protected void onDestroy() {
		GooglePurchase.dispose();
		super.onDestroy();
	}

	public static BattleAlert getInstance() {
		return theInstance;
	}

	public static void log(String strMsg) {
		Log.d("BattleAlert", strMsg);
	}

	public static void sendMessage(int nCode) {
		theHandler.sendEmptyMessage(nCode);
	}

	public static void sendMessage(int nCode, Bundle data) {
		theHandler.sendMessage(theHandler.obtainMessage(nCode, data));
	}

	public static String getAppName() {
		return theInstance.getString(R.string.app_name);
	}

	public static int getAppIcon() {
		return R.drawable.icon;
	}
}
