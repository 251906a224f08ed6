/*
 * Static helpers for the plug-ins. They read the manifest meta-data of the Context set by
 * PluginWrapper.init as string params, report whether the app is debuggable and whether an active
 * network is connected, and pass log lines to android.util.Log.
 */
package com.game.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import java.util.Hashtable;

/**
 * The developer params, the network state and logging, for the plug-ins.
 */
public class PluginHelper {

	private static final String LOG_TAG = "PluginHelper";

	/** True when the app is built debuggable. */
	public static boolean getDebugModeStatus() {
		// Needs PluginWrapper.init first, since sContext is read here.
		return (PluginWrapper.sContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/** The developer params: the application's meta-data in the manifest. */
	public static Hashtable<String, String> getParamsInfo() {
		// A fresh table is built on each call, so later changes to the meta-data show up in the
		// next read, and a caller may change the returned table freely.
		Hashtable<String, String> params = new Hashtable<String, String>();
		Context context = PluginWrapper.sContext;
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			if (metaData != null) {
				for (String key : metaData.keySet()) {
					// String.valueOf turns non-string meta-data into text, so an integer 8765
					// becomes "8765".
					params.put(key, String.valueOf(metaData.get(key)));
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the error is logged and the empty table is returned.
			LogE(LOG_TAG, "getParamsInfo", e);
		}
		return params;
	}

	public static boolean networkReachable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// With no active network the info is null and the result is false.
		return info != null && info.isConnected();
	}

	public static void LogD(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void LogE(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void LogE(String tag, String msg, Exception e) {
		Log.e(tag, msg, e);
	}
}
