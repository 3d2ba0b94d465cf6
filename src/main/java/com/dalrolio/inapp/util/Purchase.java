/*
 * Holds one purchase as Play reports it: the item type, the JSON text and its signature, with the
 * purchase token read from the JSON once at construction.
 */
package com.dalrolio.inapp.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Play reports it: its item type, its JSON and the JSON's signature.
 */
public class Purchase {
	private final String mItemType;
	private final String mOriginalJson;
	private final String mSignature;
	private final String mToken;
	public boolean isReTry = false;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		// The JSON is parsed only here. Malformed text throws JSONException out of the
		// constructor, and JSON without "purchaseToken" gives an empty token through optString.
		mToken = new JSONObject(jsonPurchaseInfo).optString("purchaseToken");
	}

	public String getItemType() {
		return mItemType;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}
