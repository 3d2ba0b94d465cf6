/*
 * Bridges in-app billing to native code through a shared static IabHelper. initIAB lazily builds
 * the helper and starts its asynchronous setup. doPurchase, queryInventory and doConsume each call
 * initIAB before using mHelper, and dispose clears the helper so the next call builds a fresh one.
 * Purchase results that reach native code pass through callC, which packs each Purchase as JSON
 * and sends it to onGooglePayStatus under the tag PRODUCT_HANDLE.
 */
package com.dalrolio.inapp;

import com.dalrolio.inapp.util.IabHelper;
import com.dalrolio.inapp.util.IabResult;
import com.dalrolio.inapp.util.Inventory;
import com.dalrolio.inapp.util.Purchase;
import com.dalrolio.ram.BattleAlert;

import java.util.List;

import org.json.JSONObject;

public class GooglePurchase{
	/**
	 * These message codes run from 2000 to 2003. The inventory code, 2001, is posted to
	 * BattleAlert once setup succeeds.
	 */
	public final static int Code_Google_Purchase_Init = 2000;
	public final static int Code_Google_Purchase_Inventory = Code_Google_Purchase_Init + 1;
	public final static int Code_Google_Purchase_Purchase = Code_Google_Purchase_Init + 2;
	public final static int Code_Google_Purchase_Consume = Code_Google_Purchase_Init + 3;
	
    public static IabHelper mHelper = null;
    static public final String MyName = "GooglePurchase";
	
	static public void initIAB() {
		// The null check makes repeated calls reuse one helper, and the result of setup arrives
		// through the listener rather than here.
		if (mHelper == null) {

			BattleAlert.log("call initIAB");
			mHelper = new IabHelper(BattleAlert.getInstance());
			BattleAlert.log("Starting setup.");
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (result.isSuccess()) {
						BattleAlert.log("PURCHASE_ENABLED");
						BattleAlert.sendMessage(Code_Google_Purchase_Inventory);
					}else {
						BattleAlert.log("PURCHASE_DISABLED");
					}
					// Subscription support is logged whether or not setup succeeded.
					if (mHelper.subscriptionsSupported()) {
						BattleAlert.log("PURCHASE_SUB_ENABLED");
					}else {
						BattleAlert.log("PURCHASE_SUB_DISABLED");
					}
				}
			});
		}
	}

	static public void doPurchase(final String strProductId, final String extra) {
		initIAB();
		BattleAlert.log("call doPurchase");
		// Marks this flow as the active dialog; each purchase listener clears the mark only if it
		// still holds MyName.
		BattleAlert.DialogType = MyName;
		int requestCode = BattleAlert.RANDOM.nextInt();
		
		BattleAlert.log("ProductId, " + strProductId);
		BattleAlert.log("extra, " + extra);
		
		// Dividing before negating keeps the magnitude at most 2147483, so the negation cannot
		// overflow. For example, -1234567890 becomes -1234567 and then 1234567.
		requestCode = requestCode / 1000;
		if(requestCode < 0){
			requestCode = -requestCode;
		}
		BattleAlert.log("requestCode, " + requestCode);

		try {
			// Any product id containing "vip", such as "vip_month", takes the subscription flow;
			// every other id takes the one-time purchase flow.
			if(strProductId.indexOf("vip") >= 0){
				mHelper.launchSubscriptionPurchaseFlow(BattleAlert.getInstance(), strProductId,
						requestCode,
						new IabHelper.OnIabPurchaseFinishedListener() {
							public void onIabPurchaseFinished (
									IabResult result, Purchase purchase) {
								
								if (BattleAlert.DialogType == MyName) {
									BattleAlert.DialogType = null;
								}
								
								BattleAlert.log("Subscription Purchase finished: " + result + ", purchase: " + purchase);
								if (result.isFailure()){
									BattleAlert.log("Error Subscription purchasing: " + result);
								}else{
									BattleAlert.log("Success Subscription purchasing: " + result);
									// Only successful results are forwarded to native code, tagged
									// "Subscription"; failures are only logged.
									callC(purchase, "Subscription");
								}
								BattleAlert.log("End Subscription purchasing flow.");
							}
						}, extra);
			}else {
				mHelper.launchPurchaseFlow(BattleAlert.getInstance(), strProductId, 
						requestCode,
						new IabHelper.OnIabPurchaseFinishedListener() {
							public void onIabPurchaseFinished(
									IabResult result, Purchase purchase) {
								if (BattleAlert.DialogType == MyName) {
									BattleAlert.DialogType = null;
								}								
								BattleAlert.log("Purchase finished: " + result + ", purchase: " + purchase);
								if (result.isFailure()){
									BattleAlert.log("Error purchasing: " + result);
								}else {
									BattleAlert.log("Success purchasing: " + result);
									callC(purchase, "purchase");
								}
								BattleAlert.log("End purchasing flow.");

							}
						}, extra);

			}
		} catch (Exception e) {
			// An exception from launching either flow is logged, and no result is sent to native
			// code.
			BattleAlert.log(e.getMessage());
		}
	}
	
	static public void queryInventory() {
		initIAB();
		
		BattleAlert.log("call queryInventory");

		mHelper.queryInventoryAsync(true, null, new IabHelper.QueryInventoryFinishedListener() {
			
			public void onQueryInventoryFinished(
					IabResult result, Inventory inventory) {
				BattleAlert.log("Query inventory finished.");
				if (result.isFailure()){
					return;
				}else{
					List<Purchase> thePurchaseList = inventory.getAllPurchases();
					// Each owned purchase is forwarded with the tag "owned"; a failed query
					// returns early and sends nothing.
					for(Purchase purchase : thePurchaseList){
						callC(purchase, "owned");
					}
				}
			}
		});

	}
	
	static public void doConsume(final String itemType, final String jsonPurchaseInfo, final String signature, final String isReTry){
		initIAB();
		BattleAlert.log("call doConsume");
		
		try {
			Purchase purchaseInfo = new Purchase(itemType, jsonPurchaseInfo, signature);
			// Only the exact string "true" enables retry, so "TRUE" leaves it false. A null
			// isReTry throws here and is caught below.
			purchaseInfo.isReTry = isReTry.equals("true");
			mHelper.consumeAsync(purchaseInfo, new IabHelper.OnConsumeFinishedListener() {

				public void onConsumeFinished(Purchase purchase, IabResult result) {

					BattleAlert.log("Consumption finished. Purchase: " + purchase + ", result: " + result);

					if (result.isSuccess()) {
						BattleAlert.log("Consumption successful. Provisioning.");
					}else if(purchase.isReTry){
						callC(purchase, "consume");
					}
				}
			});
		} catch (Exception e) {
			BattleAlert.log("doConsume is fail, " + e.getMessage());
		}

	}
	
	static public void dispose(){
		BattleAlert.log("Destroying helper.");
		if (mHelper != null) {
			mHelper.dispose();
		}
		// Clearing the field lets the next initIAB call create and set up a new helper.
		mHelper = null;
	}
	
	static public native void onGooglePayStatus(final String strTag, final String strMsg);
	static public final void callC(Purchase purchase, String strTag){
	    // A null purchase returns without notifying native code.
	    if(purchase == null){
	        return;
	    }
        try {
            JSONObject json = new JSONObject();  
            json.put("tag", strTag);
            json.put("type", purchase.getItemType());
            json.put("info", purchase.getOriginalJson());
            json.put("signature", purchase.getSignature());
            
            // The message looks like {"tag":"owned","type":...,"info":...,"signature":...}. If
            // building it throws, the stack trace is printed and nothing is sent.
            callC("PRODUCT_HANDLE", json.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
	static public final void callC(String strTag, String strMsg){
	    onGooglePayStatus(strTag, strMsg);
	}
}
