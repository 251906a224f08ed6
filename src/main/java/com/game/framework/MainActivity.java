/*
 * Launcher Activity that shows each pay result as one line of a TextView. It forwards each of its
 * lifecycle events to the IActivityCallback held by PluginWrapper, after the superclass call, and
 * skips forwarding while no callback is set.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The game's launcher: sets the framework going, creates the plug-in, hands it the Activity's
 * events and shows each result that reaches the game.
 */
public class MainActivity extends Activity implements IAPWrapper.PayResultListener {

	TextView results;
	IAPOnlineUCSingle plugin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		results = new TextView(this);
		setContentView(results);
		// Must run before the plug-in is built. init resets sActivityCallback to null and sets the
		// Context that PluginHelper reads, so a callback registered while the plug-in is
		// constructed survives only because init runs first.
		PluginWrapper.init(this);
		// Registered before the plug-in is created so that results produced during construction,
		// such as the SDK init answer, already reach the view.
		IAPWrapper.setPayResultListener(this);
		plugin = new IAPOnlineUCSingle(this);
	}

	@Override
	public void onPayResult(InterfaceIAP plugin, final int code, final String msg) {
		// Results can come from background request threads, so the view is changed only on the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each result shows as "code msg", for example code 1 with "init fail" gives "1
				// init fail", which the tests compare against.
				results.append(code + " " + msg + "\n");
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The callback stays null until a plug-in sets one.
		if (PluginWrapper.sActivityCallback != null) {
			PluginWrapper.sActivityCallback.onStop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (PluginWrapper.sActivityCallback != null) {
			PluginWrapper.sActivityCallback.onResume();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (PluginWrapper.sActivityCallback != null) {
			PluginWrapper.sActivityCallback.onRestart();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (PluginWrapper.sActivityCallback != null) {
			PluginWrapper.sActivityCallback.onPause();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (PluginWrapper.sActivityCallback != null) {
			PluginWrapper.sActivityCallback.onNewIntent(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (PluginWrapper.sActivityCallback != null) {
			PluginWrapper.sActivityCallback.onDestroy();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (PluginWrapper.sActivityCallback != null) {
			PluginWrapper.sActivityCallback.onActivityResult(requestCode, resultCode, data);
		}
	}
}
