package com.game.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the game's Activity for the plug-ins and runs their work on the main thread.
 */
public class PluginWrapper {

	static Context sContext;
	/** Gets the game Activity's events; set by a plug-in, null until then. */
	static IActivityCallback sActivityCallback;

	/** Sets the framework going with the game's Activity. */
	public static void init(Context context) {
		sContext = context;
		sActivityCallback = null;
	}

	public static void runOnMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public static void setActivityCallback(IActivityCallback callback) {
		sActivityCallback = callback;
	}
}
