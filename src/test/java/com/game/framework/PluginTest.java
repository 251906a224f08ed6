/*
 * Robolectric tests that drive MainActivity and its plug-in end to end against the cn.uc SDK
 * classes and a local order server, asserting on the lines MainActivity shows. Each test sets the
 * SDK's answers through their test calls and the manifest params through params(). reset()
 * restores the shared static SDK state and stops any server after each test, because that state
 * otherwise carries over between tests.
 */
package com.game.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import cn.uc.gamesdk.sa.UCGameSdk;
import cn.uc.gamesdk.sa.iface.open.ActivityLifeCycle;
import cn.uc.paysdk.SDKCore;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKError;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import orderserver.OrderServer;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {

	/**
	 * The first line every started activity shows, which is the SDK init answer reported with code
	 * 5.
	 */
	private static final String INIT = "5 SDK_INIT_LISTENER init success\n";
	private HttpServer server;

	@After
	public void reset() throws Exception {
		UCGameSdk.defaultSdk().setExitStatus(10);
		// The SDK object is a singleton, so its recorded events must be cleared between tests.
		UCGameSdk.defaultSdk().lifeCycles.clear();
		SDKCore.setPayError(SDKCore.UNPAID);
		if (server != null) {
			server.stop(0);
		}
	}

	private static Bundle params() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Returns the live meta-data Bundle Robolectric holds for the package. Changes made here
		// are what getParamsInfo reads next, so tests that change it restore it in finally.
		return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
	}

	private static MainActivity start() {
		// setup() runs the creation lifecycle, so the plug-in already exists and the INIT line is
		// shown.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String shown(MainActivity activity) {
		return activity.results.getText().toString();
	}

	private static Hashtable<String, String> product(String price) {
		Hashtable<String, String> product = new Hashtable<String, String>();
		product.put("Product_Name", "Gems");
		product.put("Product_Price", price);
		product.put("Product_Count", "2");
		product.put("Role_Id", "role7");
		return product;
	}

	/** Starts a purchase and returns the result it shows. */
	private static String buy(MainActivity activity, Hashtable<String, String> product) throws Exception {
		int before = shown(activity).length();
		activity.plugin.payForProduct(product);
		// Polls for up to 500 rounds of about 10 ms until new text appears. Idling the main looper
		// runs answers posted from request threads. If nothing arrives, buy returns "".
		for (int i = 0; i < 500 && shown(activity).length() == before; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return shown(activity).substring(before);
	}

	private void serve(HttpServer server) throws Exception {
		this.server = server;
		// The server binds port 0, which picks a free port, so the URL is built from the bound
		// address.
		params().putString("OrderServerURL", "http://localhost:" + server.getAddress().getPort() + "/order");
	}

	@Test
	public void appStartShowsInitSuccessOnce() {
		MainActivity activity = start();
		System.out.print("MainActivity shows:\n" + shown(activity));
		assertEquals(INIT, shown(activity));
	}

	@Test
	public void noAppNameReports6AndPurchaseInitFail() throws Exception {
		params().remove("UCSingleAppName");
		try {
			MainActivity activity = start();
			assertEquals("6 AppName is null\n", shown(activity));
			assertEquals("1 init fail\n", buy(activity, product("6")));
		} finally {
			params().putString("UCSingleAppName", "Game");
		}
	}

	@Test
	public void purchasePaysTheServersOrder() throws Exception {
		serve(OrderServer.start(0));
		params().putString("IAPOnlineUCSingle_NotifyURL", "http://localhost/notify");
		SDKCore.setPayError(0);
		try {
			MainActivity activity = start();
			String result = buy(activity, product("0.5"));
			System.out.print("MainActivity shows:\n" + shown(activity));
			// Price 0.5 times count 2 gives BigDecimal 1.0, checked as order_amount "1.0". The
			// order id must match the server's "millis-seq" form, and notify_url comes from the
			// IAPOnlineUCSingle_NotifyURL param.
			assertTrue(result, result.startsWith("0 "));
			JSONObject paid = new JSONObject(result.substring(2));
			assertTrue(activity.plugin.getOrderId().matches("\\d+-\\d+"));
			assertEquals(activity.plugin.getOrderId(), paid.getString("cp_order_id"));
			assertEquals("1.0", paid.getString("order_amount"));
			assertEquals("http://localhost/notify", paid.getString("notify_url"));
		} finally {
			params().remove("IAPOnlineUCSingle_NotifyURL");
		}
	}

	@Test
	public void payAnswersUnpaidAndCancelled() throws Exception {
		serve(OrderServer.start(0));
		MainActivity activity = start();
		// With SDKCore's default UNPAID, pay answers SDKError(1, "not paid"), which is shown
		// through its toString.
		assertEquals("1 SDKError 1: not paid\n", buy(activity, product("6")));
		SDKCore.setPayError(2);
		assertEquals("2 SDKError 2: cancelled\n", buy(activity, product("6")));
	}

	@Test
	public void purchaseStopsBeforeTheServer() throws Exception {
		MainActivity activity = start();
		// "six" makes getOrderInfo return null, so the purchase stops before any network check or
		// server call, and no server is needed.
		assertEquals("1 getOrderInfo error\n", buy(activity, product("six")));
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals("3 Network not available!\n", buy(activity, product("6")));
	}

	@Test
	public void orderServerFailures() throws Exception {
		serve(OrderServer.start(0));
		MainActivity activity = start();
		Hashtable<String, String> noRole = product("6");
		noRole.remove("Role_Id");
		// Without Role_Id the order lacks user_id, so the server names it as the first missing
		// required key, and its answer is shown with code 1.
		assertEquals("1 {\"status\":\"error\",\"message\":\"missing user_id\"}\n", buy(activity, noRole));
		server.stop(0);
		AtomicInteger requests = new AtomicInteger();
		// A second server that answers 500 to every request and counts the requests.
		serve(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
		server.createContext("/order", exchange -> {
			requests.incrementAndGet();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		server.start();
		assertEquals("3 onError\n", buy(activity, product("6")));
		// Two requests mean one retry happened before onError was reported with code 3.
		assertEquals(2, requests.get());
	}

	@Test
	public void payNoticeReportsTheOrder() {
		MainActivity activity = start();
		String order = "{\"CP_ORDER_ID\":\"1\",\"TRADE_ID\":\"2\",\"PAY_MONEY\":\"6\",\"PAY_TYPE\":\"1\","
				+ "\"ORDER_STATUS\":\"S\",\"ORDER_FINISH_TIME\":\"t\",\"PRO_NAME\":\"Gems\"}";
		UCGameSdk.defaultSdk().payNotice(new Response(101, order));
		assertEquals(INIT + "0 " + order + "\n", shown(activity));
	}

	@Test
	public void payNoticeFaults() {
		MainActivity activity = start();
		UCGameSdk.defaultSdk().payNotice(new Response(101, "{\"CP_ORDER_ID\":\"1\"}"));
		UCGameSdk.defaultSdk().payNotice(new SDKError(9, "notice failed"));
		// A notice missing TRADE_ID is reported with code 1 and the JSON error, and an SDKError
		// notice is reported with code 1 and its message.
		assertEquals(INIT + "1 org.json.JSONException: No value for TRADE_ID\n1 notice failed\n", shown(activity));
	}

	@Test
	public void exitReportsOnlyStatus10() {
		MainActivity activity = start();
		activity.plugin.exit();
		shadowOf(Looper.getMainLooper()).idle();
		UCGameSdk.defaultSdk().setExitStatus(0);
		activity.plugin.exit();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the default exit status 10 shows a line; status 0 shows nothing.
		assertEquals(INIT + "30001 callbackexit\n", shown(activity));
	}

	@Test
	public void activityEventsReachTheSdk() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.pause().stop().restart().resume().newIntent(new Intent()).pause().stop().destroy();
		// The whole recorded list is compared, so an extra, missing or reordered forwarded event
		// fails the test.
		assertEquals(Arrays.asList(ActivityLifeCycle.LIFE_ON_CREATE, ActivityLifeCycle.LIFE_ON_PAUSE, ActivityLifeCycle.LIFE_ON_STOP, ActivityLifeCycle.LIFE_ON_RESTART,
				ActivityLifeCycle.LIFE_ON_RESUME, ActivityLifeCycle.LIFE_ON_NEW_INTENT, ActivityLifeCycle.LIFE_ON_PAUSE,
				ActivityLifeCycle.LIFE_ON_STOP, ActivityLifeCycle.LIFE_ON_DESTROY), UCGameSdk.defaultSdk().lifeCycles);
	}

	@Test
	public void queries() {
		MainActivity activity = start();
		IAPOnlineUCSingle plugin = activity.plugin;
		assertTrue(plugin.isFunctionSupported("payForProduct"));
		assertFalse(plugin.isFunctionSupported("refund"));
		assertEquals("176", plugin.getPluginId());
		assertEquals("2.0.7_4.6.7", plugin.getPluginVersion());
		assertEquals("4.6.7", plugin.getSDKVersion());
		// No purchase has been made yet, so there is no order id.
		assertNull(plugin.getOrderId());
		plugin.setDebugMode(true);
		// setDebugMode adds no shown line.
		assertEquals(INIT, shown(activity));
	}
}
