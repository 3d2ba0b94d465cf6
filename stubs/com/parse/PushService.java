package com.parse;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Parse's push service, which can't be had here: it keeps the subscribed channels
 * with the activity each one opens, and the default callback activity. No push ever arrives.
 */
public class PushService {
	public static final Map<String, Class<? extends Activity>> channels = new HashMap<String, Class<? extends Activity>>();
	public static Class<? extends Activity> defaultPushCallback;

	public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
		channels.put(channel, cls);
	}

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
		defaultPushCallback = cls;
	}
}
