/*
 * Tests DeviceHelper's static calls against the activity that LaunchedApp starts. The calls
 * covered are handler messages, URL and locale helpers, the device id and its fallbacks, manifest
 * and package facts, stored values, started activities and broadcasts, process killing and push
 * registration. Queued messages run only when idle() drains the main looper. Effects that no
 * return value shows are checked through the lines that log() returns.
 */
package com.dalrolio.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dalrolio.ram.BattleAlert;
import com.dalrolio.ram.LaunchedApp;
import com.parse.ParseInstallation;
import com.parse.PushService;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class DeviceHelperTest extends LaunchedApp {

	@Test
	public void startBringsUpActivityHandlerAndNativeLibrary() {
		// The started activity must be the one BattleAlert hands out, since DeviceHelper works
		// through it.
		assertSame(activity, BattleAlert.getInstance());
		DeviceHelper.sendMessage(2300);
		// The message is only queued until the looper runs, so the log line appears only after
		// idle().
		idle();
		assertTrue(log().contains("HandleMessage:2300"));
		DeviceHelper.onAndroidCallback("name", "param");
		assertTrue(log().contains("onAndroidCallback(name, param)"));
	}

	@Test
	public void sendMessageHandsCodeAndCountedStringsToTheHandler() throws Exception {
		// Checked before idle(), so the message is still at the head of the main queue.
		DeviceHelper.sendMessage(2700, "a", "b", "c", "d");
		// MessageQueue keeps its head message in the private field mMessages, which is read by
		// reflection to see the message before it is handled.
		Field head = MessageQueue.class.getDeclaredField("mMessages");
		head.setAccessible(true);
		Message msg = (Message) head.get(Looper.getMainLooper().getQueue());
		assertEquals(2700, msg.what);
		Bundle data = (Bundle) msg.obj;
		assertEquals(4, data.getInt("count"));
		// The strings are stored under 1-based keys: count is 4, so the last string "d" sits under
		// "msg4".
		assertEquals("d", data.getString("msg" + data.getInt("count")));
		idle();
		assertTrue(log().contains("HandleMessage:2700"));
	}

	@Test
	public void urlEncodeAndDecode() {
		assertEquals("a+b", DeviceHelper.URLEncode("a b"));
		assertEquals("a b", DeviceHelper.URLDecode("a+b"));
		// A malformed escape such as a lone "%" decodes to an empty string instead of throwing.
		assertEquals("", DeviceHelper.URLDecode("%"));
	}

	@Test
	public void countryAndLanguageSplitChineseByRegion() {
		Locale before = Locale.getDefault();
		try {
			// Only Chinese is split by region. US gives the plain language "en", CN gives "zh-CN",
			// and HK is grouped with "zh-TW".
			Locale.setDefault(Locale.US);
			assertEquals("US", DeviceHelper.getCountry());
			assertEquals("en", DeviceHelper.getLanguage());
			Locale.setDefault(Locale.CHINA);
			assertEquals("zh-CN", DeviceHelper.getLanguage());
			Locale.setDefault(new Locale("zh", "HK"));
			assertEquals("zh-TW", DeviceHelper.getLanguage());
		} finally {
			// The default locale is global to the JVM, so it is restored for the tests that
			// follow.
			Locale.setDefault(before);
		}
	}

	@Test
	public void deviceFacts() {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("35123");
		// The telephony device id comes back with the suffix "uuid" appended.
		assertEquals("35123uuid", DeviceHelper.getDeviceId());
		assertEquals(Build.MODEL, DeviceHelper.getDeviceName());
		assertEquals(Build.VERSION.RELEASE, DeviceHelper.getDeviceVersion());
		WifiManager wm = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(false);
		// Wi-Fi state is returned as an int, 0 for off and 1 for on, not as a boolean.
		assertEquals(0, DeviceHelper.isWifiEnabled());
		wm.setWifiEnabled(true);
		assertEquals(1, DeviceHelper.isWifiEnabled());
	}

	@Test
	public void deviceIdFallsBackToWifiMacThenAndroidId() {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// An empty telephony id makes getDeviceId fall back to the Wi-Fi MAC.
		shadowOf(tm).setDeviceId("");
		WifiManager wm = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		shadowOf(wm.getConnectionInfo()).setMacAddress("0a:1b:2c:3d:4e:5f");
		assertEquals("0a:1b:2c:3d:4e:5fuuid", DeviceHelper.getDeviceId());
		// ANDROID_ID is set before the MAC changes so that the next fallback has a value to
		// return.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// With this MAC the id falls back to ANDROID_ID.
		shadowOf(wm.getConnectionInfo()).setMacAddress("02:00:00:00:00:00");
		assertEquals("a1b2c3uuid", DeviceHelper.getDeviceId());
		// The last two steps check that ANDROID_ID is still used with Wi-Fi off and without
		// phone-state permission.
		wm.setWifiEnabled(false);
		assertEquals("a1b2c3uuid", DeviceHelper.getDeviceId());
		shadowOf(tm).setReadPhoneStatePermission(false);
		assertEquals("a1b2c3uuid", DeviceHelper.getDeviceId());
	}

	@Test
	public void appFactsFromManifestAndPackage() throws Exception {
		// RAM_CHANNEL is read from the manifest meta-data, and the version name and code from the
		// package info.
		assertEquals("google", DeviceHelper.getMetaData("RAM_CHANNEL"));
		assertEquals("1.0", DeviceHelper.getVersionName());
		assertEquals(1, DeviceHelper.getVersionCode());
		PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		Signature sig = new Signature("0123abcd");
		info.signatures = new Signature[] { sig };
		// The sign code is the hex form of the first signature's hashCode, a dot, then the
		// signature's own text, for example "<hash>.0123abcd".
		assertEquals(Integer.toHexString(sig.hashCode()) + ".0123abcd", DeviceHelper.getSignCode());
	}

	@Test
	public void metaDataGivesNonZeroIntsAndNullForMissingKeys() throws Exception {
		// The first lookup fills the static metaData cache, so the reflection that follows finds a
		// Bundle rather than null.
		DeviceHelper.getMetaData("RAM_CHANNEL");
		Field cache = DeviceHelper.class.getDeclaredField("metaData");
		cache.setAccessible(true);
		Bundle metaData = (Bundle) cache.get(null);
		metaData.putInt("LEVEL", 42);
		metaData.putInt("ZERO", 0);
		// An int entry is returned as its decimal text, a zero int gives null the same as a
		// missing key, and only non-zero ints come back.
		assertEquals("42", DeviceHelper.getMetaData("LEVEL"));
		assertNull(DeviceHelper.getMetaData("ZERO"));
		assertNull(DeviceHelper.getMetaData("MISSING"));
	}

	@Test
	public void valuesKeptInSystemSettings() {
		// A round trip through setValue and getValue; a key never set gives null.
		DeviceHelper.setValue("ram_key", "v1");
		assertEquals("v1", DeviceHelper.getValue("ram_key"));
		assertNull(DeviceHelper.getValue("ram_absent"));
	}

	@Test
	public void openUrlAndBackToHomeStartActivities() {
		DeviceHelper.openUrl("http://example.com/news");
		// openUrl must start an ACTION_VIEW intent for the given URI, and backToHome must start
		// the launcher's home screen.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://example.com/news"), view.getData());
		DeviceHelper.backToHome();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void createShortCutBroadcastsNameAndIcon() {
		DeviceHelper.createShortCut();
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		// Only the last broadcast is checked, since earlier tests or start-up may have sent
		// others.
		Intent shortcut = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		// The shortcut name is the app_name string, and the icon is given as a resource of the app
		// package.
		assertEquals("Battle Alert", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals("com.dalrolio.ram.uc:drawable/icon", icon.resourceName);
		Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(BattleAlert.class.getName(), launch.getComponent().getClassName());
	}

	@Test
	public void killOtherAppKillsOnlyNonSystemApps() {
		// Three processes are set up: an installed non-system app, an installed system app, and a
		// name with no package behind it.
		installPackage("com.other.game", 0);
		installPackage("com.system.ui", ApplicationInfo.FLAG_SYSTEM);
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Arrays.asList(process("com.other.game"), process("com.system.ui"), process("no.such.package")));
		DeviceHelper.killOtherApp();
		// Only the non-system package reaches killBackgroundProcesses. The log shows its
		// importance, which process() set to IMPORTANCE_BACKGROUND (400).
		assertEquals("com.other.game", shadowOf(am).getBackgroundPackage());
		assertTrue(log().contains("kill : com.other.game , 400"));
		// Exactly one kill line proves that both the system app and the unknown process name were
		// skipped.
		assertEquals(1, log().stream().filter(line -> line.startsWith("kill : ")).count());
	}

	/**
	 * Registers a package whose ApplicationInfo carries the given flags, so killOtherApp can tell
	 * system apps apart.
	 */
	private void installPackage(String name, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.flags = flags;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	/**
	 * Every process built here is marked as background.
	 */
	private static ActivityManager.RunningAppProcessInfo process(String name) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		info.processName = name;
		info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		return info;
	}

	@Test
	public void registerPushGivesInstallationIdAndSubscribesBattleAlert() {
		String id = DeviceHelper.registerPush();
		// registerPush returns the current installation id and makes BattleAlert the activity
		// opened by default for pushes.
		assertEquals(ParseInstallation.getCurrentInstallation().get("installationId"), id);
		assertTrue(id.length() > 0);
		assertSame(BattleAlert.class, PushService.defaultPushCallback);
	}
}
