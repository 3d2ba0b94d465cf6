/*
 * Tests start-up message code 1, which initialises analytics and billing, stores the app version
 * under "ram_ba_ii" and may send a home-screen shortcut.
 */
package com.dalrolio.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dalrolio.ram.LaunchedApp;

import org.junit.Test;

public class StartUpTest extends LaunchedApp {

	private boolean shortcutSent() {
		return shadowOf(activity.getApplication()).getBroadcastIntents().stream()
				.anyMatch(intent -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction()));
	}

	@Test
	public void firstStartInitsServicesKeepsVersionAndSendsShortcut() {
		// No version stored yet, and an analytics value with a utm_source: each tracker logs once
		// and the shortcut is sent.
		DeviceHelper.setValue("AnalyticsRAMII", "utm_source=tapjoy");
		DeviceHelper.sendMessage(1);
		idle();
		assertEquals(1, log("Tapjoy").size());
		assertEquals(1, log("GoogleAnalyticsImpl").size());
		assertTrue(log().contains("PURCHASE_ENABLED"));
		assertEquals("1.0", DeviceHelper.getValue("ram_ba_ii"));
		assertTrue(shortcutSent());
	}

	@Test
	public void sameVersionWithoutTapjoySendsNoShortcut() {
		// The stored version equals the current "1.0", so no shortcut is sent, and without the utm
		// value the first tracker logs nothing.
		DeviceHelper.setValue("ram_ba_ii", "1.0");
		DeviceHelper.sendMessage(1);
		idle();
		assertTrue(log("Tapjoy").isEmpty());
		assertEquals(1, log("GoogleAnalyticsImpl").size());
		assertTrue(!shortcutSent());
	}
}
