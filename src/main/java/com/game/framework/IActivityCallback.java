package com.game.framework;

import android.content.Intent;

/**
 * The game Activity's events, handed to the callback set through PluginWrapper.setActivityCallback.
 */
public interface IActivityCallback {

	void onStop();

	void onResume();

	void onRestart();

	void onPause();

	void onNewIntent(Intent intent);

	void onDestroy();

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
