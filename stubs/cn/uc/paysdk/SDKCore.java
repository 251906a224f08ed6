/*
 * Stand-in for the vendor's pay SDK, a billing service that is not rebuilt here: the members the
 * plug-in and MyApplication call. pay answers unpaid unless a test's own call sets another answer.
 */
package cn.uc.paysdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SDKCore {

	/** The error code of an unpaid purchase. */
	public static final int UNPAID = 1;
	private static Application environment;
	private static int payError = UNPAID;

	public static void registerEnvironment(Application application) {
		environment = application;
	}

	/** Refuses before registerEnvironment; paid, its data is the pay intent's extras as JSON. */
	public static void pay(Activity activity, Intent intent, SDKCallbackListener listener) {
		if (environment == null) {
			throw new IllegalStateException("registerEnvironment was not called");
		}
		if (payError != 0) {
			listener.onErrorResponse(new SDKError(payError, payError == 2 ? "cancelled" : "not paid"));
			return;
		}
		Bundle extras = intent.getExtras();
		Map<String, String> data = new HashMap<String, String>();
		for (String key : extras.keySet()) {
			data.put(key, extras.getString(key));
		}
		listener.onSuccessful(0, new Response(101, new JSONObject(data).toString()));
	}

	/** A test's own call: 0 makes pay answer paid, another code an error with it (2, cancelled). */
	public static void setPayError(int code) {
		payError = code;
	}
}
