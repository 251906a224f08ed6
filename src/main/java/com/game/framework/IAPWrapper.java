package com.game.framework;

import android.content.Context;

import com.game.Util.SdkHttpListener;
import com.game.Util.SdkHttpRequest;

import java.math.BigDecimal;
import java.util.Hashtable;

/**
 * What the payment plug-ins share: the order, the order server, and the way back to the game.
 */
public class IAPWrapper {

	/** Gets every result of the plug-ins; the game registers one. */
	public interface PayResultListener {
		void onPayResult(InterfaceIAP plugin, int code, String msg);
	}

	private static PayResultListener sListener;

	public static void setPayResultListener(PayResultListener listener) {
		sListener = listener;
	}

	/**
	 * The order the order server takes, with "money" = Product_Price times Product_Count (1 when
	 * missing); null when those aren't numbers.
	 */
	public static Hashtable<String, String> getOrderInfo(Hashtable<String, String> productInfo, String userId) {
		Hashtable<String, String> orderInfo = new Hashtable<String, String>();
		String count = productInfo.get("Product_Count");
		try {
			orderInfo.put("money", new BigDecimal(productInfo.get("Product_Price"))
					.multiply(new BigDecimal(count == null ? "1" : count)).toPlainString());
		} catch (NumberFormatException | NullPointerException e) {
			return null;
		}
		if (productInfo.get("Product_Name") != null) {
			orderInfo.put("product_name", productInfo.get("Product_Name"));
		}
		if (userId != null) {
			orderInfo.put("user_id", userId);
		}
		return orderInfo;
	}

	/** Asks the order server at the OrderServerURL param for an order id. */
	public static void getPayOrderId(Context context, Hashtable<String, String> orderInfo, SdkHttpListener listener) {
		SdkHttpRequest.send(context, PluginHelper.getParamsInfo().get("OrderServerURL"), orderInfo, listener);
	}

	/** The plug-in's "<class name>_NotifyURL" param when given, else url. */
	public static String replaceNotifyURL(Class<?> plugin, String url) {
		String replaced = PluginHelper.getParamsInfo().get(plugin.getSimpleName() + "_NotifyURL");
		return replaced == null ? url : replaced;
	}

	public static void onPayResult(InterfaceIAP plugin, int code, String msg) {
		if (sListener != null) {
			sListener.onPayResult(plugin, code, msg);
		}
	}
}
