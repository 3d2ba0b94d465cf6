package com.dalrolio.ram;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalrolio.ext.DeviceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches BattleAlert as the native game's host does, sends code 1 as the game does
 * at start-up and runs the main looper, with the log on stdout.
 * Run it with: mvn -B test -Dtest=BattleAlertStart
 */
@RunWith(RobolectricTestRunner.class)
public class BattleAlertStart {
	@Test
	public void start() {
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(BattleAlert.class).setup();
		DeviceHelper.sendMessage(1);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
