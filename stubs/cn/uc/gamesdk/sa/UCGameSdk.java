/*
 * Stand-in for the vendor's single-player game SDK, a sign-in and billing service that is not
 * rebuilt here: the members the plug-in calls, and the calls a test makes to set what it answers.
 */
package cn.uc.gamesdk.sa;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.open.ActivityLifeCycle;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UCGameSdk {

	private static final UCGameSdk SDK = new UCGameSdk();

	/** The lifecycle events the SDK got, oldest first. */
	public final List<ActivityLifeCycle> lifeCycles = new ArrayList<ActivityLifeCycle>();
	/** The listeners by type: 0 the SDK's init, 1 the pay init and pay notices. */
	private final Map<Integer, Object> callbacks = new HashMap<Integer, Object>();
	private int exitStatus = 10;

	public static UCGameSdk defaultSdk() {
		return SDK;
	}

	public void setCallback(int type, Object listener) {
		callbacks.put(type, listener);
	}

	/** Answers both init listeners with success. */
	@SuppressWarnings("unchecked")
	public void init(Activity activity, Bundle data) {
		((UCCallbackListener<String>) callbacks.get(0)).callback(0, "init success");
		payNotice(new Response(100, null));
	}

	public void lifeCycle(Activity activity, ActivityLifeCycle event) {
		lifeCycles.add(event);
	}

	public void exit(Activity activity, UCCallbackListener<String> listener) {
		listener.callback(exitStatus, "exit");
	}

	/** A test's own call: the status exit answers with (10, the game exits, by default). */
	public void setExitStatus(int status) {
		exitStatus = status;
	}

	/** A test's own call: a pay notice to the pay init listener. */
	public void payNotice(Response response) {
		((SDKCallbackListener) callbacks.get(1)).onSuccessful(0, response);
	}

	public void payNotice(SDKError error) {
		((SDKCallbackListener) callbacks.get(1)).onErrorResponse(error);
	}
}
