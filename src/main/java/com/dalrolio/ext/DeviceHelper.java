/*
 * Static bridge that lets native code reach Android services through the single BattleAlert
 * instance: URL encoding, locale and device queries, package meta-data and signatures,
 * system-settings storage, intents, notifications and dialogs. Work that must run on the UI thread
 * can be sent as a numeric code plus a Bundle through BattleAlert.sendMessage. The Bundle keys
 * ("count", "msg1".."msg4", "msg", "url") are the ones RamPluginHandler reads back for those
 * codes. openUrl, showDialog and showAlertDialog act directly instead. Dialog button presses
 * return to native code through AlertDialogEventAsync.
 */
package com.dalrolio.ext;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dalrolio.ext.notify.NotifyManager;
import com.dalrolio.ram.BattleAlert;
import com.parse.ParseInstallation;
import com.parse.PushService;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

public class DeviceHelper {
	/**
	 * Application meta-data cached by the first getMetaData lookup that succeeds and kept for the
	 * life of the process; it is never refreshed.
	 */
	private static Bundle metaData = null;
	
	/**
	 * URL反编码(UTF-8)
	 * @param strHash
	 * @return
	 */
	public static String URLDecode(String strHash) {
		// Any failure, such as malformed % escapes or a null argument, is swallowed and yields "",
		// so callers cannot tell a failure from an empty input.
		String strRet = "";
		try {
			strRet = URLDecoder.decode(strHash, "utf-8");
		} catch (Exception _e) {
		}
		return strRet;
	}
	
	/**
	 * URL编码(UTF-8)
	 * @param strHash
	 * @return
	 */
	public static String URLEncode(String strHash) {
		// Failures return "" rather than null; for example "a b&c" encodes to "a+b%26c".
		String strRet = "";
		try {
			strRet = URLEncoder.encode(strHash, "utf-8");
		} catch (Exception _e) {
		}
		return strRet;
	}

	public static void sendNotify(int nId, String tickerText, String title, String message, int delay) {
		// Forwards to NotifyManager with the BattleAlert instance as the context; cancleNotify
		// takes the same nId to remove this notification.
		NotifyManager.sendNotify(BattleAlert.getInstance(), nId, tickerText, title, message, delay);
	}
	
	public static void cancleNotify(int nId) {
		NotifyManager.cancleNotify(BattleAlert.getInstance(), nId);
	}
	
	/**
	 * 发送消息通知 CPP
	 * @param nCode
	 */
	public static void sendMessage(int nCode) {
		BattleAlert.sendMessage(nCode);
	}
	
	/**
	 * 发送消息通知, 含1个参数 CPP
	 * @param nCode
	 * @param strMsg1
	 */
	public static void sendMessage(int nCode, String strMsg1) {
		// "count" records how many msgN entries follow, but RamPluginHandler reads msg1..msg4 by
		// name and never checks it.
		Bundle data = new Bundle();
		data.putInt("count", 1);
		data.putString("msg1", strMsg1);
		BattleAlert.sendMessage(nCode, data);
	}
	
	/**
	 * 发送消息通知, 含2个参数 CPP
	 * @param nCode
	 * @param strMsg1
	 * @param strMsg2
	 */
	public static void sendMessage(int nCode, String strMsg1, String strMsg2) {
		Bundle data = new Bundle();
		data.putInt("count", 2);
		data.putString("msg1", strMsg1);
		data.putString("msg2", strMsg2);
		BattleAlert.sendMessage(nCode, data);
	}
	
	/**
	 * 发送消息通知, 含3个参数 CPP
	 * @param nCode
	 * @param strMsg1
	 * @param strMsg2
	 * @param strMsg3
	 */
	public static void sendMessage(int nCode, String strMsg1, String strMsg2, String strMsg3) {
		Bundle data = new Bundle();
		data.putInt("count", 3);
		data.putString("msg1", strMsg1);
		data.putString("msg2", strMsg2);
		data.putString("msg3", strMsg3);
		BattleAlert.sendMessage(nCode, data);
	}
	
	/**
	 * 发送消息通知, 含4个参数 CPP
	 * @param nCode
	 * @param strMsg1
	 * @param strMsg2
	 * @param strMsg3
	 * @param strMsg4
	 */
	public static void sendMessage(int nCode, String strMsg1, String strMsg2, String strMsg3, String strMsg4) {
		// The four-string form carries every argument for RamPluginHandler's consume branch and
		// its code 2100 alert branch, which read all four keys.
		Bundle data = new Bundle();
		data.putInt("count", 4);
		data.putString("msg1", strMsg1);
		data.putString("msg2", strMsg2);
		data.putString("msg3", strMsg3);
		data.putString("msg4", strMsg4);
		BattleAlert.sendMessage(nCode, data);
	}

	/**
	 * 打开浏览器 (需CPP在MAINTHREAD中调用)
	 * @param strUrl
	 */
	public static void openUrl(String strUrl) {
		// There is no try/catch, so a URL that no installed app can view makes startActivity throw
		// ActivityNotFoundException to the caller. FLAG_ACTIVITY_NO_HISTORY keeps the opened
		// screen out of the history once the user leaves it.
		Intent i = new Intent(Intent.ACTION_VIEW,
			    Uri.parse(strUrl));
			i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			BattleAlert.getInstance().startActivity(i);
	}
	
	/**
	 * 返回桌面
	 */
	public static void backToHome() {
		// Starting the HOME category brings the launcher to the front while this app keeps running
		// in the background. NEW_TASK is set because the home screen lives in a separate task.
		Intent intent = new Intent(Intent.ACTION_MAIN); 
		intent.addCategory(Intent.CATEGORY_HOME); 
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		BattleAlert.getInstance().startActivity(intent);
	}
	
	public static String getCountry() {
		// The region code of the default locale, for example "US", or "" if the locale has none.
		String strCountry = Locale.getDefault().getCountry();
		BattleAlert.log("getCountry is " + strCountry);
		return strCountry;
	}
	
	public static String getLanguage() {
		// Only Chinese is split by region. zh with region CN returns "zh-CN", and any other or
		// empty region (zh_HK, plain zh) collapses to "zh-TW". Other languages return the bare
		// code, for example "en".
		String strLang = Locale.getDefault().getLanguage();
		if (strLang.equals("zh") == true) {
			strLang += "-" + Locale.getDefault().getCountry();
			if (strLang.equals("zh-CN") == false)
				strLang = "zh-TW";
		}
		BattleAlert.log("getLanguage is " + strLang);
		return strLang;
	}
	
	public static String getDeviceId() {
		// Sources are tried in order: telephony ID, then Wi-Fi MAC, then Android ID. "uuid" is
		// always appended, so a null final value becomes "nulluuid".
		String deviceID = "";
		try {
	        // If this throws, for example a SecurityException without phone-state permission,
	        // deviceID stays "" and the Android ID fallback below still runs.
	        TelephonyManager tm = (TelephonyManager) BattleAlert.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			deviceID = tm.getDeviceId();
			// The Wi-Fi MAC is used only when the telephony ID is null or empty and Wi-Fi is
			// enabled; with neither, or with the placeholder MAC that Android 6 and later give every
			// app, the Android ID below is used.
			if (deviceID == null || deviceID.length() == 0) {
				// 取MAC
				WifiManager wm = (WifiManager) BattleAlert.getInstance().getSystemService(Context.WIFI_SERVICE);
				if (wm.isWifiEnabled() == true) {
					deviceID = wm.getConnectionInfo().getMacAddress();
					BattleAlert.log("getMacAddress is " + deviceID);
				}
			} else {
				BattleAlert.log("getDeviceId is " + deviceID);
			}
		} catch (Exception ex) {
			BattleAlert.log("getDeviceId is fail, " + ex.getMessage());
		}
		if (deviceID == null || deviceID.length() == 0 || deviceID.equals("02:00:00:00:00:00"))
			deviceID = Settings.Secure.getString(BattleAlert.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
		return deviceID + "uuid";
	}
	
	public static String getDeviceName() {
		String ret = android.os.Build.MODEL;
		BattleAlert.log("getDeviceName is " + ret);
		return ret;
	}
	
	public static String getDeviceVersion() {
		// The user-visible release string, for example "13", not the numeric API level.
		String ret = android.os.Build.VERSION.RELEASE;
		BattleAlert.log("getDeviceVersion is " + ret);
		return ret;
	}
	
	/**
	 * 通过主线程消息显示网页窗口
	 * @param strLoadingMsg	加载提示
	 * @param strURL	网页地址
	 */
	public static void showWebDialog(String strLoadingMsg, String strURL) {
		// Uses code 1000; RamPluginHandler's 1000 branch reads exactly "msg" and "url" and passes
		// them to showDialog.
		Bundle data = new Bundle();
		data.putInt("count", 2);
		data.putString("msg", strLoadingMsg);
		data.putString("url", strURL);
		BattleAlert.sendMessage(1000, data);
	}
	
	/**
	 * 显示网页窗口 (需CPP在MAINTHREAD中调用)
	 * @param strLoading 加载提示
	 * @param strURL 网页地址
	 */
	public static void showDialog(String strLoading, String strURL) {
		try {
			// A null or empty URL shows nothing. The loading text goes into the static
			// WebDialog.loading before construction because show() reads it when it builds the
			// spinner, so the text also carries over to later dialogs.
			if (strURL != null && strURL.length() > 0) {
    			WebDialog.loading = (strLoading == null || strLoading.length() <= 0) ? "Loading..." : strLoading;
    			WebDialog dlg = new WebDialog(BattleAlert.getInstance(), strURL);
    			dlg.show();
			}
		} catch (Exception ex) {
			BattleAlert.log("showWebDialog is fail, " + ex.getMessage());
		}
	}
	
	/**
	 * 创建快捷方式
	 */
	public static void createShortCut() {
		BattleAlert theActivity = BattleAlert.getInstance();
		// The INSTALL_SHORTCUT broadcast returns no result, so reaching the log line only means
		// the broadcast was sent, not that a shortcut exists.
		try {
			//创建快捷方式的Intent
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			//快捷方式的标题
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, BattleAlert.getAppName());
			//不允许重复创建
			shortcut.putExtra("duplicate", false);
			//指定当前的Activity为快捷方式启动的对象
			Intent shortcutIntent = new Intent(Intent.ACTION_MAIN); 
			// The shortcut launches BattleAlert by explicit class name inside this package.
			shortcutIntent.setClassName(theActivity, BattleAlert.class.getName());
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			//快捷方式的图标
			Intent.ShortcutIconResource iconRes =  Intent.ShortcutIconResource.fromContext(theActivity, BattleAlert.getAppIcon());
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
			//发出广播
			theActivity.sendBroadcast(shortcut);
			BattleAlert.log("sendBroadcast by " + BattleAlert.class.getName());
        } catch (Exception ex) {
    		BattleAlert.log("createShortCut is fail, " + ex.getMessage());
        }
	}
	
	/**
	 * 关闭并退出
	 */
	public static void exitApp() {
		// killProcess on its own pid ends the process, so System.exit runs only if the kill has
		// not yet taken effect; no further lifecycle callbacks are delivered.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	
	public static String getMetaData(String metaKey) {
		String ret;
		try {
			// If the lookup throws, or the manifest has no meta-data, metaData stays null. The
			// later getString then throws, the call returns null, and the next call tries again.
			if (metaData == null) {
				BattleAlert theActivity = BattleAlert.getInstance();
				ApplicationInfo appInfo = theActivity.getPackageManager().getApplicationInfo(theActivity.getPackageName(), PackageManager.GET_META_DATA);
				metaData = appInfo.metaData;
			}
			// Numeric manifest values are stored as ints, so getString gives null for them and the
			// int path is tried. For example, 42 returns "42", but a real 0 cannot be told from a
			// missing key and returns null.
			ret = metaData.getString(metaKey);
			if (ret == null) {
				int value = metaData.getInt(metaKey, 0);
				if (value != 0)
					ret = String.valueOf(value);
			}
		} catch (Exception ex) {
			ret = null;
		}
		return ret;
	}
	
	public static String getSignCode() {
		try {
			BattleAlert theActivity = BattleAlert.getInstance();
			// GET_SIGNATURES fills the signatures array, and only the first signer is used.
			Signature[] sigs = theActivity.getPackageManager().getPackageInfo(theActivity.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
		    try {
		    	// The result is hashCode() in lowercase hex, a dot, then toCharsString() (the
		    	// signature bytes as hex); a negative hash such as -1 prints as "ffffffff".
		    	// Locale.US keeps this formatting the same under any user locale. An empty array
		    	// throws here and ends in null.
		    	int nSign = sigs[0].hashCode();

				return String.format(Locale.US, "%x.%s", nSign, sigs[0].toCharsString());
		    } catch (Exception ex) {
	    		BattleAlert.log("getSignCode is fail, " + ex.getMessage());
		    }
	    } catch (Exception ex) {
    		BattleAlert.log("getSignCode is fail, " + ex.getMessage());
	    }
	    return null;
	}
	
	/**
	 * kill 后台无用的app
	 */
	public static void killOtherApp() {
		int sdkVersion = Build.VERSION.SDK_INT;
		Context mContext = BattleAlert.getInstance(); 
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		int nSize = processes.size();
		for (int i = 0; i < nSize; i++) {
			try {
				// processName is treated as a package name. Names that are not a package, such as
				// "pkg:remote", make getApplicationInfo throw, and the empty catch skips that
				// entry.
				String pkgName = processes.get(i).processName;
				int importance = processes.get(i).importance;
				ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(pkgName,
						PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_DISABLED_COMPONENTS);
				// Every process at IMPORTANCE_FOREGROUND or less important qualifies unless flagged
				// as system. killBackgroundProcesses first exists in FROYO.
				if (importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && sdkVersion >= Build.VERSION_CODES.FROYO) {
					// Needs the KILL_BACKGROUND_PROCESSES permission; without it the
					// SecurityException is swallowed like any other failure.
					am.killBackgroundProcesses(pkgName);
					BattleAlert.log("kill : " + pkgName + " , " + importance);
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 通过系统设置保存值
	 * @param key
	 * @param value
	 */
	public static void setValue(String key, String value) {
		try {
			// Writes to the device-wide Settings.System table, which needs permission to write
			// settings. Any failure is only logged, so callers get no signal that the value was
			// not stored.
			Settings.System.putString(BattleAlert.getInstance().getContentResolver(), key, value);
			BattleAlert.log("[setValue] " + key + "=" + value);
		} catch (Exception ex) {
			BattleAlert.log("setValue is fail, " + ex.getMessage());
		}
	}
	
	/**
	 * 通过系统设置读取值
	 * @param key
	 * @return 值
	 */
	public static String getValue(String key) {
		String strRet;
		try {
			// Returns null when the key is absent or the read fails. RamPluginHandler's version
			// check then treats that null as a changed version.
			strRet = Settings.System.getString(BattleAlert.getInstance().getContentResolver(), key);
			BattleAlert.log("[getValue] " + key + "=" + strRet);
		} catch (Exception ex) {
			strRet = null;
			BattleAlert.log("getValue is fail, " + ex.getMessage());
		}
		return strRet;
	}
	
	/**
	 * 是否打开了WIFI
	 * @return 1 是, 0 否
	 */
	public static int isWifiEnabled() {
		boolean isWifiEnabled;
		try {
			WifiManager wm = (WifiManager) BattleAlert.getInstance().getSystemService(Context.WIFI_SERVICE);
			isWifiEnabled = wm.isWifiEnabled();
		} catch (Exception ex) {
			isWifiEnabled = false;
			BattleAlert.log("isWifiEnabled is fail, " + ex.getMessage());
		}
		// Reports 1 or 0 rather than a boolean; a missing service or any exception counts as
		// disabled.
		return (isWifiEnabled == true ? 1 : 0);
	}
	
	/**
	 * 获取并返回当前游戏的版本信息
	 * @return 版本
	 */
	public static String getVersionName() {
		try {
			String pName = BattleAlert.getInstance().getPackageName();
			PackageInfo pinfo = BattleAlert.getInstance().getPackageManager()
					.getPackageInfo(pName, PackageManager.GET_CONFIGURATIONS);
			// A lookup failure returns "", but a manifest without versionName still yields null
			// here.
			String strRet = pinfo.versionName;
			BattleAlert.log("getVersionName:" + strRet);
			return strRet;
		} catch (Exception e) {
			BattleAlert.log("getVersionName is fail, " + e.getMessage());
			return "";
		}
	}

	/**
	 * 获取并返回当前游戏的版本信息
	 * @return 版本号
	 */
	public static int getVersionCode() {
		try {
			String pName = BattleAlert.getInstance().getPackageName();
			PackageInfo pinfo = BattleAlert.getInstance().getPackageManager()
					.getPackageInfo(pName, PackageManager.GET_CONFIGURATIONS);
			int nRet = pinfo.versionCode;
			BattleAlert.log("getVersionCode:" + nRet);
			return nRet;
		} catch (Exception e) {
			BattleAlert.log("getVersionCode is fail, " + e.getMessage());
			// 0 doubles as the failure value.
			return 0;
		}
	}

	/**
	 * 弹出消息提示框
	 * @param strMsg
	 * @param btnOK
	 * @param btnCancel
	 * @param strDlgCode
	 */
	public static void showAlertDialog(final String strMsg, final String btnOK, final String btnCancel, final String strDlgCode) {
		try {
			AlertDialog dlg = new AlertDialog.Builder(BattleAlert.getInstance()).create();
			dlg.setIcon(BattleAlert.getAppIcon());
			// Splits on the first "###": the text before it becomes the title and the text after
			// it the body. "Warn###Low battery" gives title "Warn" and message "Low battery";
			// without the marker the whole string is the title. A null strMsg throws and is only
			// logged.
			int nIndex = strMsg.indexOf("###");
			if (nIndex >= 0) {
				final String strTitle = strMsg.substring(0, nIndex);
				final String strMessage = strMsg.substring(nIndex + 3);
				dlg.setTitle(strTitle);
				dlg.setMessage(strMessage);
			} else
				dlg.setTitle(strMsg);
			// Each button is added only when its label is non-empty, so with both labels empty the
			// dialog has no buttons. A press sends strDlgCode and "POSITIVE" or "NEGATIVE" to
			// native code, and AlertDialog dismisses itself after the click.
			if (btnOK != null && btnOK.length() > 0) {
				dlg.setButton(AlertDialog.BUTTON_POSITIVE, btnOK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						AlertDialogEventAsync(strDlgCode, "POSITIVE");
					}
				});
			}
			if (btnCancel != null && btnCancel.length() > 0) {
				dlg.setButton(AlertDialog.BUTTON_NEGATIVE, btnCancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						AlertDialogEventAsync(strDlgCode, "NEGATIVE");
					}
				});
			}
			dlg.show();
		} catch (Exception ex) {
			BattleAlert.log("showAlertDialog is fail, " + ex.getMessage());
		}
	}

	/**
	 * 注册parse的push服务
	 * 
	 * @return strInstallationId
	 */
	public static String registerPush() {

		BattleAlert.log("call register Parse's push service");
		String strInstallationId = null;
		try {

			// The id is read before subscribing, so it is still returned if the subscribe calls
			// throw; it is null only when this read fails.
			strInstallationId = (String) ParseInstallation.getCurrentInstallation().get("installationId");

			// Subscribes to the empty channel name and makes BattleAlert the activity opened for
			// pushes.
			BattleAlert mainContent = BattleAlert.getInstance();
			/**
			 * push service , callback is BattleAlert.class
			 */
			PushService.subscribe(mainContent, "", BattleAlert.class);
			PushService.setDefaultPushCallback(mainContent, BattleAlert.class);

		} catch (Exception ex) {
			BattleAlert.log("Error initialize Parse sdk, " + ex.getMessage());
		}

		return strInstallationId;
	}

	/**
	 * Implemented in native code; the dialog listeners call it on the UI thread.
	 */
	public static native void AlertDialogEventAsync(String dlgCode, String buttonType);
	public static native void onAndroidCallback(String callbackName, String callbackParam);
}
