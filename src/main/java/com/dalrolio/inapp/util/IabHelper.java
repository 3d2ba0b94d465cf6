/*
 * Wraps InAppBillingService calls for "inapp" and "subs" items behind listener callbacks. Each
 * public operation calls the service at once on the calling thread and builds an IabResult, plus a
 * Purchase or Inventory where one applies. It then posts the listener call to a Handler on the
 * main looper, so the listener runs only after the current main-thread message ends. startSetup
 * records whether subscriptions are supported and queryInventoryAsync reads that flag, so setup
 * must come first for owned subscriptions to be listed. dispose drops listener calls that are
 * still queued.
 */
package com.dalrolio.inapp.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.android.vending.billing.InAppBillingService;

import java.util.List;

/**
 * Talks to Google Play's billing service for items of type "inapp" and "subs". Each call answers
 * its listener on the main thread.
 */
public class IabHelper {
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	/**
	 * Bound to the main looper of the given context; every listener call goes through it.
	 */
	private final Handler mHandler;
	private boolean mSubscriptionsSupported = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context) {
		mHandler = new Handler(context.getMainLooper());
	}

	/**
	 * The result message depends only on the "inapp" check. The "subs" check only sets the flag,
	 * so setup can succeed while subscriptions are unsupported.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		final int response = InAppBillingService.isBillingSupported(ITEM_TYPE_INAPP);
		mSubscriptionsSupported = InAppBillingService.isBillingSupported(ITEM_TYPE_SUBS) == InAppBillingService.RESULT_OK;
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(response, response == InAppBillingService.RESULT_OK
						? "Setup successful." : "Billing unavailable."));
			}
		});
	}

	public boolean subscriptionsSupported() {
		return mSubscriptionsSupported;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		purchase(ITEM_TYPE_INAPP, sku, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		purchase(ITEM_TYPE_SUBS, sku, listener, extraData);
	}

	/** Play's own purchase screen can't be shown here: the service answers at once. */
	private void purchase(String itemType, String sku, final OnIabPurchaseFinishedListener listener, String extraData) {
		IabResult result;
		Purchase purchase = null;
		try {
			// On success the answer Bundle carries RESPONSE_CODE, the purchase JSON and its
			// signature under the INAPP_* keys.
			Bundle answer = InAppBillingService.purchase(itemType, sku, extraData);
			int response = answer.getInt("RESPONSE_CODE");
			if (response == InAppBillingService.RESULT_OK) {
				purchase = new Purchase(itemType, answer.getString("INAPP_PURCHASE_DATA"), answer.getString("INAPP_DATA_SIGNATURE"));
				result = new IabResult(response, "Success");
			} else {
				result = new IabResult(response, "Purchase of " + sku + " not completed.");
			}
		} catch (Exception ex) {
			// Any exception, including a JSONException from the Purchase constructor, becomes a
			// billing-unavailable result with a null purchase.
			result = new IabResult(InAppBillingService.RESULT_BILLING_UNAVAILABLE, "Purchase failed: " + ex.getMessage());
		}
		// Copied into finals so the posted Runnable can capture them.
		final IabResult finalResult = result;
		final Purchase finalPurchase = purchase;
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(finalResult, finalPurchase);
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		// Starts as success and is replaced only if a query throws.
		IabResult result = new IabResult(InAppBillingService.RESULT_OK, "Inventory refresh successful.");
		try {
			queryPurchases(inventory, ITEM_TYPE_INAPP);
			// Subscriptions are queried only after startSetup found them supported. Purchases of
			// both types go into the same inventory.
			if (mSubscriptionsSupported)
				queryPurchases(inventory, ITEM_TYPE_SUBS);
		} catch (Exception ex) {
			// Purchases added before the failure stay in the inventory. For example, if the "subs"
			// query throws, the listener gets a failed result together with the "inapp" items
			// already read.
			result = new IabResult(InAppBillingService.RESULT_BILLING_UNAVAILABLE, "Inventory refresh failed: " + ex.getMessage());
		}
		final IabResult finalResult = result;
		mHandler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(finalResult, inventory);
			}
		});
	}

	/**
	 * Any response other than RESULT_OK throws, and queryInventoryAsync turns that into a failed
	 * result.
	 */
	private void queryPurchases(Inventory inventory, String itemType) throws Exception {
		Bundle owned = InAppBillingService.getPurchases(itemType);
		int response = owned.getInt("RESPONSE_CODE");
		if (response != InAppBillingService.RESULT_OK)
			throw new Exception("response " + response);
		List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		// The data and signature lists are paired by index, so the signature list must be at least
		// as long as the data list.
		for (int i = 0; i < data.size(); i++)
			inventory.mPurchases.add(new Purchase(itemType, data.get(i), signatures.get(i)));
	}

	/**
	 * Consumes by the purchase's token. Any non-OK response gets the "Item not owned" message,
	 * whatever its cause.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final int response = InAppBillingService.consumePurchase(purchase.getToken());
		mHandler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, new IabResult(response, response == InAppBillingService.RESULT_OK
						? "Consumed " + purchase.getToken() : "Item not owned: " + purchase.getToken()));
			}
		});
	}

	/**
	 * Clears every queued callback from the handler, so listeners of calls already made but not
	 * yet delivered never run.
	 */
	public void dispose() {
		mHandler.removeCallbacksAndMessages(null);
	}
}
