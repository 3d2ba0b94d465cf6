/*
 * Tests GooglePurchase through the handler message codes it accepts: init, purchase, inventory and
 * consume. The billing service's paid flag decides whether a purchase succeeds. Results reach the
 * game as onGooglePayStatus("PRODUCT_HANDLE", json) log lines, whose JSON carries a tag, the item
 * type, the purchase info and the signature.
 */
package com.dalrolio.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.InAppBillingService;
import com.dalrolio.ext.DeviceHelper;
import com.dalrolio.inapp.util.IabHelper;
import com.dalrolio.ram.BattleAlert;
import com.dalrolio.ram.LaunchedApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GooglePurchaseTest extends LaunchedApp {

	/** The store keeps owned items for the process: each test starts with none and unpaid. */
	@Before
	@After
	public void emptyStore() throws Exception {
		// Consuming every owned purchase of both types empties the store for the next test.
		InAppBillingService.paid = false;
		for (String type : new String[] { "inapp", "subs" })
			for (String json : InAppBillingService.getPurchases(type).getStringArrayList("INAPP_PURCHASE_DATA_LIST"))
				InAppBillingService.consumePurchase(new JSONObject(json).getString("purchaseToken"));
	}

	/** The JSON that the native stand-in received from onGooglePayStatus("PRODUCT_HANDLE", ...) with a tag. */
	private static List<JSONObject> reported(String... tags) throws Exception {
		List<JSONObject> reports = new ArrayList<JSONObject>();
		for (String line : log()) {
			if (line.startsWith("onGooglePayStatus(PRODUCT_HANDLE, ")) {
				// The prefix "onGooglePayStatus(PRODUCT_HANDLE, " is 34 characters long (18 + 14 +
				// 2), and the closing ")" is cut off, which leaves only the JSON.
				JSONObject report = new JSONObject(line.substring(34, line.length() - 1));
				if (Arrays.asList(tags).contains(report.getString("tag")))
					reports.add(report);
			}
		}
		return reports;
	}

	/** A paid purchase; the set-up that it starts may report the item as owned too. */
	private static JSONObject buy(String productId, String extra) throws Exception {
		InAppBillingService.paid = true;
		DeviceHelper.sendMessage(GooglePurchase.Code_Google_Purchase_Purchase, productId, extra);
		idle();
		List<JSONObject> reports = reported("purchase", "Subscription");
		// The last report is taken, because an earlier one may come from the set-up that the
		// purchase starts.
		return reports.get(reports.size() - 1);
	}

	@Test
	public void setupReportsOwnedPurchases() throws Exception {
		DeviceHelper.sendMessage(GooglePurchase.Code_Google_Purchase_Init);
		idle();
		// With nothing owned, setup and the inventory query log their success but report no
		// purchase.
		assertTrue(log().contains("PURCHASE_ENABLED"));
		assertTrue(log().contains("Query inventory finished."));
		assertTrue(log().stream().noneMatch(line -> line.startsWith("onGooglePayStatus(")));
		JSONObject bought = buy("gem_100", "player1");
		DeviceHelper.sendMessage(GooglePurchase.Code_Google_Purchase_Inventory);
		idle();
		JSONObject owned = reported("owned").get(0);
		// The purchase is reported again under the "owned" tag with the same info and signature.
		assertEquals(bought.getString("info"), owned.getString("info"));
		assertEquals(bought.getString("signature"), owned.getString("signature"));
	}

	@Test
	public void unpaidPurchaseFailsAndReportsNothing() throws Exception {
		DeviceHelper.sendMessage(GooglePurchase.Code_Google_Purchase_Purchase, "gem_100", "player1");
		idle();
		// A failed purchase only logs an error: it sends no status report and leaves DialogType
		// null.
		assertTrue(log().stream().anyMatch(line -> line.startsWith("Error purchasing: IabResult")));
		assertTrue(log().stream().noneMatch(line -> line.startsWith("onGooglePayStatus(")));
		assertNull(BattleAlert.DialogType);
	}

	@Test
	public void paidPurchaseIsReportedAndVipGoesAsSubscription() throws Exception {
		JSONObject gem = buy("gem_100", "player1");
		assertEquals("purchase", gem.getString("tag"));
		assertEquals("inapp", gem.getString("type"));
		JSONObject info = new JSONObject(gem.getString("info"));
		assertEquals("gem_100", info.getString("productId"));
		// The purchase info carries the product id and, as developerPayload, the extra string
		// given to the purchase.
		assertEquals("player1", info.getString("developerPayload"));
		assertFalse(gem.getString("signature").isEmpty());
		JSONObject vip = buy("vip_month", "player1");
		// vip_month is bought as a subscription and reported with type "subs" under the tag
		// "Subscription".
		assertEquals("Subscription", vip.getString("tag"));
		assertEquals("subs", vip.getString("type"));
		assertNull(BattleAlert.DialogType);
	}

	/**
	 * The consume message takes type, info, signature and the isReTry flag as text.
	 */
	private static void consume(JSONObject purchase, String isReTry) throws Exception {
		DeviceHelper.sendMessage(GooglePurchase.Code_Google_Purchase_Consume, purchase.getString("type"),
				purchase.getString("info"), purchase.getString("signature"), isReTry);
		idle();
	}

	@Test
	public void consumeOwnedThenRetryReportsFailure() throws Exception {
		JSONObject gem = buy("gem_100", "player1");
		// The first consume succeeds and reports nothing. A repeat with isReTry "false" fails
		// silently, and only a repeat with "true" reports the failure under "consume".
		consume(gem, "true");
		assertTrue(log().contains("Consumption successful. Provisioning."));
		assertTrue(reported("consume").isEmpty());
		consume(gem, "false");
		assertTrue(reported("consume").isEmpty());
		consume(gem, "true");
		assertEquals(gem.getString("info"), reported("consume").get(0).getString("info"));
	}

	@Test
	public void consumeOfBadJsonFails() {
		// Info that is not JSON fails while the Purchase is being built, before any consume call.
		DeviceHelper.sendMessage(GooglePurchase.Code_Google_Purchase_Consume, "inapp", "not json", "sig", "true");
		idle();
		assertTrue(log().stream().anyMatch(line -> line.startsWith("doConsume is fail, ")));
	}

	@Test
	public void disposeClearsHelperSoNextSetupBuildsAnother() {
		DeviceHelper.sendMessage(GooglePurchase.Code_Google_Purchase_Init);
		idle();
		IabHelper first = GooglePurchase.mHelper;
		assertNotNull(first);
		// dispose sets the static helper to null, so the next init builds a new IabHelper.
		GooglePurchase.dispose();
		assertNull(GooglePurchase.mHelper);
		DeviceHelper.sendMessage(GooglePurchase.Code_Google_Purchase_Init);
		idle();
		assertNotSame(first, GooglePurchase.mHelper);
	}
}
