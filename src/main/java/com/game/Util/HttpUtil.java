/*
 * Builds a URL-encoded form from the params, posts it as the body of a new HttpURLConnection and
 * returns that connection so the caller can read the answer. The three-argument open connects
 * directly through Proxy.NO_PROXY.
 */
package com.game.Util;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

/**
 * Opens an HTTP connection that has posted its params as a form.
 */
public final class HttpUtil {

	public static HttpURLConnection open(Context context, String url, Proxy proxy,
			Hashtable<String, String> params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(proxy);
		// Output must be enabled before getOutputStream, and enabling it makes HttpURLConnection
		// send a POST instead of a GET.
		conn.setDoOutput(true);
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			// Each key and value is URL-encoded in UTF-8, so {"money":"1.0"} becomes "money=1.0".
			// Hashtable iteration order is unspecified, so the order of the pairs can vary.
			form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		return conn;
	}

	public static HttpURLConnection open(Context context, String url, Hashtable<String, String> params)
			throws IOException {
		return open(context, url, Proxy.NO_PROXY, params);
	}
}
