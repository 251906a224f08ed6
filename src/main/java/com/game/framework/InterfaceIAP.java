package com.game.framework;

import java.util.Hashtable;

/**
 * What a payment plug-in offers the game; results reach the game through IAPWrapper.onPayResult.
 */
public interface InterfaceIAP {

	void payForProduct(Hashtable<String, String> info);

	void setDebugMode(boolean debug);

	String getPluginId();

	String getPluginVersion();

	String getSDKVersion();

	String getOrderId();
}
