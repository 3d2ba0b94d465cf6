/*
 * Runs requests posted as Messages, choosing the action by msg.what and reading arguments from a
 * Bundle in msg.obj. Code 1 does start-up setup, 1000 shows a web dialog, and the GooglePurchase
 * codes drive billing. 2100 shows an alert dialog, and 2200 and 2201 call XiaomiPurchase.
 * Everything runs on this Handler's Looper thread, so the dialogs are created there.
 */
package com.dalrolio.ext;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalrolio.inapp.GooglePurchase;
import com.dalrolio.inapp.XiaomiPurchase;
import com.dalrolio.ram.BattleAlert;
import com.dalrolio.ram.advertiser.GoogleAnalyticsImpl;
import com.dalrolio.ram.advertiser.Tapjoy;

public class RamPluginHandler extends Handler {
	/**
	 * 处理消息, 异步调用, 注意调用次序
	 */
	@Override
	public void handleMessage(Message msg) {
		// Codes that carry arguments need a Bundle here; if it is missing, their getString calls
		// throw, and only the code 1 branch catches exceptions.
		Bundle data = (Bundle)msg.obj;
		BattleAlert.log("HandleMessage:" + msg.what);
		if (msg.what == 1) {
			// 注册广告
			try {
				// google only
				String strChannel = DeviceHelper.getMetaData("RAM_CHANNEL");
				// Channel meta-data containing "google" turns on analytics and billing; the Tapjoy
				// init also needs a stored referrer value containing "tapjoy".
				if (strChannel != null && strChannel.indexOf("google") >= 0) {
					String strReffer = DeviceHelper.getValue("AnalyticsRAMII");
					if (strReffer != null && strReffer.indexOf("tapjoy") >= 0) {
						Tapjoy.getInstance().init(BattleAlert.getInstance().getApplicationContext());
					}
					GoogleAnalyticsImpl.getInstance().init(BattleAlert.getInstance().getApplicationContext());
					GooglePurchase.initIAB();
				}
				
				// app icon
				String strOldVersion = DeviceHelper.getValue("ram_ba_ii");
				String strAppVersion = DeviceHelper.getVersionName();
				if (!strAppVersion.equals(strOldVersion)) {
					DeviceHelper.setValue("ram_ba_ii", strAppVersion);
					DeviceHelper.createShortCut();
				}
	        } catch (Exception ex) {
	    		BattleAlert.log("[ERROR]" + ex.getMessage());
	        }
		}else if (msg.what == 1000) {
			String strLoading = data.getString("msg");
			String strURL = data.getString("url");
			DeviceHelper.showDialog(strLoading, strURL);
		} else if (msg.what == GooglePurchase.Code_Google_Purchase_Init) {
			GooglePurchase.initIAB();
		} else if (msg.what == GooglePurchase.Code_Google_Purchase_Inventory) {
			GooglePurchase.queryInventory();
		} else if (msg.what == GooglePurchase.Code_Google_Purchase_Purchase) {
			String strProductId = data.getString("msg1");
			String extraData = data.getString("msg2");
			GooglePurchase.doPurchase(strProductId, extraData);
		} else if (msg.what == GooglePurchase.Code_Google_Purchase_Consume) {
			String itemType = data.getString("msg1");
			String jsonPurchaseInfo = data.getString("msg2");
			String signature = data.getString("msg3");
			String isReTry = data.getString("msg4");
			GooglePurchase.doConsume(itemType, jsonPurchaseInfo, signature, isReTry);
		} else if (msg.what == 2100) {
			String strMsg = data.getString("msg1");
			String btnOK = data.getString("msg2");
			String btnCancel = data.getString("msg3");
			String strDlgCode = data.getString("msg4");
			DeviceHelper.showAlertDialog(strMsg, btnOK, btnCancel, strDlgCode);
		} else if (msg.what == 2200) {	// 小米渠道
			XiaomiPurchase.login();
		} else if (msg.what == 2201) {	// 小米渠道
			String strOrderId = data.getString("msg1");
			String strExtInfo = data.getString("msg2");
			String strMoney = data.getString("msg3");
			// The amount arrives as decimal text, so "600" becomes 600; non-numeric or null text
			// throws NumberFormatException out of handleMessage.
			int nMoney = Integer.parseInt(strMoney, 10);
			XiaomiPurchase.pay(strOrderId, strExtInfo, nMoney);
		} else if (msg.what == 2300) {

		} else if (msg.what == 2400) {

		} else if (msg.what == 2500) {

		} else if (msg.what == 2600) {

		} else if (msg.what == 2700) {

		}
	}
}
