package com.android.vending.billing;

import android.os.Bundle;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for Google Play's in-app billing service, which can't be had here. It keeps the owned
 * purchases in memory, answers with Play's published response codes and keys, and signs each
 * purchase with a key made for the process. It answers every purchase unpaid (user cancelled)
 * unless a test has set {@link #paid}.
 */
public class InAppBillingService {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	/** Set only by tests: the store then takes payment. */
	public static boolean paid = false;

	/** purchase token -> { item type, purchase JSON, signature } */
	private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	private static KeyPair keys;

	public static int isBillingSupported(String itemType) {
		return "inapp".equals(itemType) || "subs".equals(itemType) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	/** RESPONSE_CODE, and on RESULT_OK the INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE. */
	public static synchronized Bundle purchase(String itemType, String sku, String developerPayload) throws Exception {
		Bundle result = new Bundle();
		int response = isBillingSupported(itemType);
		if (response == RESULT_OK && !paid)
			response = RESULT_USER_CANCELED;
		result.putInt("RESPONSE_CODE", response);
		if (response == RESULT_OK) {
			String token = UUID.randomUUID().toString();
			JSONObject json = new JSONObject();
			json.put("orderId", "GPA." + UUID.randomUUID());
			json.put("productId", sku);
			json.put("purchaseToken", token);
			json.put("developerPayload", developerPayload);
			String data = json.toString();
			String signature = sign(data);
			owned.put(token, new String[] { itemType, data, signature });
			result.putString("INAPP_PURCHASE_DATA", data);
			result.putString("INAPP_DATA_SIGNATURE", signature);
		}
		return result;
	}

	/** RESPONSE_CODE, INAPP_PURCHASE_DATA_LIST and INAPP_DATA_SIGNATURE_LIST of the owned items of a type. */
	public static synchronized Bundle getPurchases(String itemType) {
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : owned.values()) {
			if (purchase[0].equals(itemType)) {
				data.add(purchase[1]);
				signatures.add(purchase[2]);
			}
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", isBillingSupported(itemType));
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return result;
	}

	public static synchronized int consumePurchase(String purchaseToken) {
		return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}

	private static String sign(String data) throws Exception {
		if (keys == null)
			keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(data.getBytes("UTF-8"));
		return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
	}
}
