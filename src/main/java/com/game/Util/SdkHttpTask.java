/*
 * Runs one HTTP request on its own thread and hands the body to the request's listener. It opens
 * the connection through HttpUtil, with or without the request's proxy. A non-200 status is
 * re-sent once through the request's retry before it is reported as an error. Every path that ends
 * here calls SdkHttpRequest.finish() and disconnects the connection; the retry path does neither
 * of these.
 */
package com.game.Util;

import android.content.Context;

import com.game.framework.PluginHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

final class SdkHttpTask extends Thread {

	private static final String LOG_TAG = "SdkHttpTask";

	/**
	 * Supplies the proxy flag, params, retry state and listener that run() reads.
	 */
	final SdkHttpRequest request;
	final Context context;
	final String url;

	SdkHttpTask(SdkHttpRequest request, Context context, String url) {
		this.request = request;
		this.context = context;
		this.url = url;
	}

	@Override
	public final void run() {
		HttpURLConnection conn = null;
		try {
			// The proxy overload is only used when the request asks for it; both overloads get the
			// same params.
			if (request.useProxy) {
				conn = HttpUtil.open(context, url, request.proxy,
						request.params);
			} else {
				conn = HttpUtil.open(context, url, request.params);
			}
			StringBuffer sb = new StringBuffer();
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				PluginHelper.LogD(LOG_TAG, " http status" + status);
				// One retry at most: markRetried() runs before retry(), so a second non-200
				// response reaches onError.
				if (!request.retried) {
					// not retried yet: mark the request and send it again
					request.markRetried();
					request.retry(context, url);
					// Returns without calling SdkHttpRequest.finish(); the finally block still
					// disconnects this connection.
					return;
				}
				request.listener.onError();
				SdkHttpRequest.finish();
				return;
			}
			InputStream inputStream = null;
			InputStreamReader inputStreamReader = null;
			BufferedReader reader = null;
			try {
				inputStream = conn.getInputStream();
				inputStreamReader = new InputStreamReader(inputStream);
				reader = new BufferedReader(inputStreamReader);
				String line = null;
				// readLine drops line terminators, so a body with several lines reaches the
				// listener joined with no line breaks.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} catch (Throwable t) {
				if (reader != null) {
					reader.close();
				}
				if (inputStreamReader != null) {
					inputStreamReader.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				// Rethrown after closing so the outer catch reports onError and the code goes on
				// to finish().
				throw t;
			}
			reader.close();
			inputStreamReader.close();
			if (inputStream != null) {
				inputStream.close();
			}
			PluginHelper.LogD(LOG_TAG, "response:" + sb);
			request.listener.onResponse(sb.toString());
		} catch (Exception e) {
			request.listener.onError();
			PluginHelper.LogE(LOG_TAG, "", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Reached after both a delivered response and a caught exception, so onError is followed
		// by finish() as well.
		SdkHttpRequest.finish();
	}

}
