/*
 * Tests the Xiaomi sign-in and payment bridge on a launched app: a message code sent through
 * DeviceHelper reaches the platform class, whose fixed answers (login failure, payment cancel)
 * must appear as status lines in BattleAlert's log. Each test then calls the listener callbacks
 * directly to drive the success and failure branches.
 */
package com.dalrolio.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrolio.ext.DeviceHelper;
import com.dalrolio.ram.LaunchedApp;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

import org.junit.Test;

public class XiaomiPurchaseTest extends LaunchedApp {

	@Test
	public void loginReportsFailureFromPlatformAndUidOnSuccess() {
		DeviceHelper.sendMessage(2200);
		// Asserts only after the main looper has run its pending work.
		idle();
		assertTrue(log().contains("onXiaomiStatus(LOGIN, FAIL)"));
		// Code 0 with an account is expected to log the uid in decimal.
		XiaomiPurchase.theInstance.finishLoginProcess(0, new MiAccountInfo(123456789012L));
		assertTrue(log().contains("onXiaomiStatus(LOGIN, 123456789012)"));
	}

	@Test
	public void payReachesPlatformAndReportsItsAnswer() {
		DeviceHelper.sendMessage(2201, "order-1", "role:1:2:server", "10");
		idle();
		// The first line logged under the platform's tag holds the order's text and the role
		// bundle.
		String pay = log("MiCommplatform").get(0);
		assertTrue(pay, pay.contains("order=order-1 user=role:1:2:server miBi=10"));
		assertTrue(pay, pay.contains("serverName=server"));
		assertTrue(log().contains("onXiaomiStatus(PAY, CANCEL)"));
		XiaomiPurchase.theInstance.finishPayProcess(0);
		assertTrue(log().contains("onXiaomiStatus(PAY, SUCCESS)"));
		// -18003 is not the cancel code -18004, and is expected to report FAIL.
		XiaomiPurchase.theInstance.finishPayProcess(-18003);
		assertTrue(log().contains("onXiaomiStatus(PAY, FAIL)"));
	}

	@Test
	public void orientationZeroIsHorizontalElseVertical() {
		XiaomiPurchase.setOrientation(1);
		assertEquals(ScreenOrientation.vertical, MiCommplatform.getInstance().orientation);
		// Ends on 0, so the shared platform instance returns to its starting value, horizontal.
		XiaomiPurchase.setOrientation(0);
		assertEquals(ScreenOrientation.horizontal, MiCommplatform.getInstance().orientation);
	}
}
