package com.game.Util;

import android.content.Context;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Queue;

/**
 * One request that posts params to a server, sent by an SdkHttpTask. One request is in flight at a
 * time: finish() starts the next one waiting.
 */
public final class SdkHttpRequest {

	private static final Queue<SdkHttpTask> waiting = new LinkedList<SdkHttpTask>();
	private static boolean busy = false;

	/** Through the device's HTTP proxy when one is set, else direct. */
	final boolean useProxy;
	final Proxy proxy;
	final Hashtable<String, String> params;
	final SdkHttpListener listener;
	boolean retried = false;

	private SdkHttpRequest(Hashtable<String, String> params, SdkHttpListener listener) {
		String proxyHost = System.getProperty("http.proxyHost");
		useProxy = proxyHost != null && !proxyHost.isEmpty();
		proxy = useProxy ? new Proxy(Proxy.Type.HTTP,
				InetSocketAddress.createUnresolved(proxyHost, Integer.getInteger("http.proxyPort", 80))) : null;
		this.params = params;
		this.listener = listener;
	}

	/** Posts params to url; the listener hears the answer. */
	public static synchronized void send(Context context, String url, Hashtable<String, String> params,
			SdkHttpListener listener) {
		waiting.add(new SdkHttpTask(new SdkHttpRequest(params, listener), context, url));
		if (!busy) {
			finish();
		}
	}

	void markRetried() {
		retried = true;
	}

	/** Sends this request once more, still in flight. */
	void retry(Context context, String url) {
		new SdkHttpTask(this, context, url).start();
	}

	/** Ends the request in flight and starts the next one waiting. */
	static synchronized void finish() {
		SdkHttpTask next = waiting.poll();
		busy = next != null;
		if (busy) {
			next.start();
		}
	}
}
