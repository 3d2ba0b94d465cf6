/*
 * Wraps MiCommplatform login and online payment for native code. init lazily creates a single
 * listener instance and sets a horizontal screen orientation. Login and pay both pass that same
 * instance, so its finishLoginProcess and finishPayProcess callbacks receive the outcomes. Each
 * outcome is reported through callC to the native onXiaomiStatus as a tag and message pair.
 */
package com.dalrolio.inapp;

import android.os.Bundle;

import com.dalrolio.ram.BattleAlert;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

public class XiaomiPurchase implements OnLoginProcessListener, OnPayProcessListener {
	static public final String MyName = "XiaomiPurchase";
	
	static public XiaomiPurchase theInstance = null;
	static public void init(){
		if(theInstance == null){
			theInstance = new XiaomiPurchase();
			setOrientation(0);
		}
	}
	static public void setOrientation(int nOrientation){
		// An orientation of 0 means horizontal; any other value means vertical.
		if(nOrientation == 0){
			MiCommplatform.getInstance().update_screen_orientation(ScreenOrientation.horizontal);
			BattleAlert.log("MiCommplatform.setOrientation horizontal");
		}else{
			MiCommplatform.getInstance().update_screen_orientation(ScreenOrientation.vertical);
			BattleAlert.log("MiCommplatform.setOrientation vertical");
		}
	}
	static public void login(){
		BattleAlert.log("call xiaomi.login");
		init();
		MiCommplatform.getInstance().miLogin(BattleAlert.getInstance(), theInstance);
	}	
	static public void pay(final String strOrderId, final String strExtInfo, int nMoney){
		BattleAlert.log("call xiaomi.Pay");
		init();
		
		MiBuyInfoOnline theBuyInfo = new MiBuyInfoOnline();		
		theBuyInfo.setCpOrderId(strOrderId);
		theBuyInfo.setCpUserInfo(strExtInfo);
		theBuyInfo.setMiBi(nMoney);
		Bundle mBundle = new Bundle();
		// The balance, vip, level and party name entries are fixed values, not taken from the
		// caller.
		mBundle.putString("balance", "0");
	    mBundle.putString("vip", "vip");                  
	    mBundle.putString("lv", "1");                      
	    mBundle.putString("partyName", "帮派");    
		
	    // strExtInfo must hold at least four colon-separated fields, or data[3] throws. Field 0
	    // fills both roleName and roleId, and field 3 fills serverName, so "hero:a:b:s1" gives
	    // role "hero" and server "s1".
	    String[] data = strExtInfo.split(":");
	    mBundle.putString("roleName", data[0]);
	    mBundle.putString("roleId", data[0]);                   
	    mBundle.putString("serverName", data[3]); 
		MiCommplatform.getInstance().miUniPayOnline(BattleAlert.getInstance(), theBuyInfo, mBundle, theInstance);
		BattleAlert.log("MiCommplatform.miUniPayOnline start");
		
	}

	static public native void onXiaomiStatus(final String strTag, final String strMsg);
	static public final void callC(String strTag, String strMsg){
		BattleAlert.log(MyName + ".call Tag=" + strTag + "; Msg=" + strMsg);
	    onXiaomiStatus(strTag, strMsg);
	}

	
	@Override
	public void finishPayProcess(int code) {
		BattleAlert.log("xiaomi pay result:" + code);
		// Code 0 reports SUCCESS, -18004 reports CANCEL, and every other code reports FAIL.
		switch (code) {
		case 0:
			callC("PAY", "SUCCESS");
			break;
		case -18004:
			callC("PAY", "CANCEL");
			break;
		default:
			callC("PAY", "FAIL");
			break;
		}
	}
	@Override
	public void finishLoginProcess(int code, MiAccountInfo account) {
		BattleAlert.log("xiaomi login result:" + code);
		switch (code) {
		case 0:
			// The account's uid is read only on code 0; any other code sends LOGIN with FAIL.
			String uid = Long.toString(account.getUid());
			callC("LOGIN", uid);
			break;
		default:
			callC("LOGIN", "FAIL");
			break;
		}
	}
}
