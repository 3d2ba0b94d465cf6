package com.dalrolio.ram;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Each test runs on a launched BattleAlert, which is destroyed after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedApp {
	protected ActivityController<BattleAlert> controller;
	protected BattleAlert activity;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(BattleAlert.class).setup();
		activity = controller.get();
	}

	@After
	public void destroy() {
		controller.destroy();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What was logged under a tag; the native stand-in logs under BattleAlert's. */
	protected static List<String> log(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			lines.add(item.msg);
		return lines;
	}

	protected static List<String> log() {
		return log("BattleAlert");
	}
}
