package com.game.Util;

/**
 * Hears how an SdkHttpRequest ended.
 */
public interface SdkHttpListener {

	void onResponse(String response);

	void onError();
}
