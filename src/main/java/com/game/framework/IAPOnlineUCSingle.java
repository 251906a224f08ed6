/*
 * Connects the UC single-game SDK's init and payment flow to the InterfaceIAP plugin contract. The
 * constructor reads the developer params and, on the main thread, registers two init callbacks,
 * calls SDK init and forwards activity lifecycle events. payForProduct checks isInited and the
 * network, asks the server for an order id through IAPWrapper.getPayOrderId, and then payInSDK
 * opens the SDK payment with that id. Every outcome is reported through payResult to
 * IAPWrapper.onPayResult. The init callbacks, the order request and the payment all share
 * isInited, mOrderId, mAppName and notifyUrl.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.gamesdk.sa.UCGameSdk;
import cn.uc.gamesdk.sa.iface.open.ActivityLifeCycle;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.paysdk.SDKCore;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;

import com.game.Util.SdkHttpListener;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineUCSingle implements InterfaceIAP{

	private static final String LOG_TAG = "IAPOnlineUCSingle";
	private static final String SDK_VERSION = "4.6.7";
	/**
	 * Combines with SDK_VERSION, so getPluginVersion returns "2.0.7_4.6.7".
	 */
	private static final String PLUGIN_VERSION = "2.0.7_" + SDK_VERSION;
	private static final String PLUGIN_ID = "176";

	private Context mContext = null;
	/**
	 * Always this; it is passed to IAPWrapper as the reporting plugin, and its class is used to
	 * rewrite notifyUrl.
	 */
	private InterfaceIAP mAdapter = null;
	private boolean mDebug = false;
	
	/**
	 * Set by whichever init callback succeeds first. The check before each assignment means the
	 * init-success result goes out only once, and payForProduct refuses to pay until this is set.
	 */
	private boolean isInited = false; 
	/**
	 * Null until the server returns an order; each successful order request overwrites it.
	 */
	private String mOrderId =  null;
	private String mAppName = null;
	/**
	 * Rewritten by IAPWrapper.replaceNotifyURL on every payInSDK and stored back, so each later
	 * call passes in the value left by the previous one.
	 */
	private String notifyUrl = "http://pay.vendor.example/v5/UCSinglePayNotice/payNotice/";
	private final static int PAYRESULT_EXIT = 30001;

	// /////////////////////////////////////////////////////////////////////////////////////
	// Interface implemented
	// /////////////////////////////////////////////////////////////////////////////////////

	public IAPOnlineUCSingle(Context context) {
		// The context is cast to Activity for SDK init, lifecycle, pay and exit, so it must be an
		// Activity.
		mContext = context;
		mAdapter = this;
		mDebug = PluginHelper.getDebugModeStatus();
		configDeveloperInfo(PluginHelper.getParamsInfo());
		
	}

	/**
	 * Does nothing but queue the SDK setup on the main thread, so the constructor returns before
	 * init has run. If UCSingleAppName is missing it reports code 6 and skips all setup; isInited
	 * then stays false and every payForProduct gets "init fail".
	 */
	private void configDeveloperInfo(final Hashtable<String, String> cpInfo) {
		LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");

		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {		
						mAppName = cpInfo.get("UCSingleAppName");
						
					    if(mAppName == null){
					    	LogD("AppName is null");
					    	payResult(6, "AppName is null");
					    }else{
					    	
					        // Listener slot 1 receives both init completion (type 100) and order
					        // data (type 101).
					        UCGameSdk.defaultSdk().setCallback(1,new SDKCallbackListener() {
					            @Override
					             public void onSuccessful(int statusCode,Response response) {    
					                    LogD("setCallback,PAY_INIT_LISTENER,onSuccessful:" + response.getData());
					                 	if (response.getType() == 100) {
					                 		if(!isInited){
						                 		isInited = true;	
						                 		payResult(5, "PAY_INIT_LISTENER init success");
					                 		}
					                 	} else if (response.getType() == 101) {
					                 		response.setMessage("00");
					                 	    try{
					                            // Empty order data is dropped with no result
					                            // reported.
					                            if (!TextUtils.isEmpty(response.getData())) {
					                            	JSONObject jsonObject = new JSONObject(response.getData());
					                            	// the required fields must be present, otherwise JSONException is thrown
					                                jsonObject.getString("CP_ORDER_ID");// CP流水号
					                                jsonObject.getString("TRADE_ID");// UC交易流水号
					                                jsonObject.getString("PAY_MONEY");// 成交金额
					                                jsonObject.getString("PAY_TYPE");// 支付类型
					                                jsonObject.getString("ORDER_STATUS");// 订单状态
					                                jsonObject.getString("ORDER_FINISH_TIME");// 交易时间
					                                jsonObject.getString("PRO_NAME");// 商品名称
					                                // Optional fields are read with optString and never
					                                // throw; the full object is reported with code 0
					                                // whatever these reads return.
					                                jsonObject.optString("EXT_INFO");// 区服信息
					                                jsonObject.optString("ATTACH_INFO");// CP扩展数据
					                                payResult(0, jsonObject.toString());
					                            }
					                            
									        }catch (JSONException e) {
									        	LogE("PAY_INIT_LISTENER", e);
									        	payResult(1, e.toString());	        	
									        }
					                 	}
					            } 
					            @Override
					            public void onErrorResponse(SDKError error) {	
					            	LogD("setCallbackon,PAY_INIT_LISTENER,ErrorResponse:" + error.getMessage());
					            	payResult(1, error.getMessage());
					            }
					        });
					         
						    // Listener slot 0: status 0 marks init done, unless slot 1 already
						    // has; any other status reports code 6.
						    UCGameSdk.defaultSdk().setCallback(0,new UCCallbackListener<String>() {
						        @Override
						        public void callback(int statuscode, String msg) {
						        	LogD("setCallback,SDK_INIT_LISTENER,callback:" + msg);
						        	switch (statuscode) {
						            case 0:
						            	if(!isInited){
						            		isInited = true;	
						            		payResult(5, "SDK_INIT_LISTENER init success");
						            	}
						                break;
						            default:   
						            	payResult(6, "SDK_INIT_LISTENER init fail");
						                break;
						        }
						        }
						    });
					 
						    // An init exception is reported as code 6, but setup goes on to send
						    // the create event and register lifecycle forwarding.
						    try {
						        Bundle payInitData = new Bundle();
								UCGameSdk.defaultSdk().init((Activity)mContext, payInitData);
						    }
						    catch (Exception e) {
						    	LogE("UCGameSdk.defaultSdk().init", e);
						    	payResult(6, e.toString());
						    }
						    
						    UCGameSdk.defaultSdk().lifeCycle((Activity)mContext, ActivityLifeCycle.LIFE_ON_CREATE);
						    
						    // Forwards host activity events to the SDK as they arrive;
						    // onActivityResult is left empty and forwards nothing.
						    PluginWrapper.setActivityCallback(new IActivityCallback() {
								
								@Override
								public void onStop() {
									UCGameSdk.defaultSdk().lifeCycle((Activity)mContext, ActivityLifeCycle.LIFE_ON_STOP);
									
								}
								
								@Override
								public void onResume() {
									UCGameSdk.defaultSdk().lifeCycle((Activity)mContext, ActivityLifeCycle.LIFE_ON_RESUME);
									
								}
								
								@Override
								public void onRestart() {
									UCGameSdk.defaultSdk().lifeCycle((Activity)mContext, ActivityLifeCycle.LIFE_ON_RESTART);
									
								}
								
								@Override
								public void onPause() {
									UCGameSdk.defaultSdk().lifeCycle((Activity)mContext, ActivityLifeCycle.LIFE_ON_PAUSE);
									
								}

								@Override
								public void onNewIntent(Intent intent) {
									UCGameSdk.defaultSdk().lifeCycle((Activity)mContext, ActivityLifeCycle.LIFE_ON_NEW_INTENT);
									
								}

								@Override
								public void onDestroy() {
									UCGameSdk.defaultSdk().lifeCycle((Activity)mContext, ActivityLifeCycle.LIFE_ON_DESTROY);
									
								}

								@Override
								public void onActivityResult(int requestCode, int resultCode, Intent data) {
									
								}				
						    });				      
					    }

			}
		});
	}
	
	
	@Override
	public void payForProduct(final Hashtable<String, String> info) {
		LogD("payForProduct(" + info.toString() + ")invoked!");

		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
		    	// Order matters: without init the result is code 1 even when the network is down;
		    	// only after init is reachability checked (code 3).
		    	if(!isInited)
		    	{
		    		payResult(1, "init fail");
		    	}
		    	else if (!PluginHelper.networkReachable(mContext)) 
				{
					payResult(3, "Network not available!");
				}
		    	else 
		    	{
			        getPayOrderId(info);
		    	}
			}
		});

	}

	public void exit() {
		LogD("exit() invoked!");
	    // Only status 10 from the SDK exit dialog is reported, as PAYRESULT_EXIT with the data
	    // appended; any other status is just logged.
	    PluginWrapper.runOnMainThread(new Runnable() {
		    @Override
		    public void run() {   	
		        UCGameSdk.defaultSdk().exit((Activity)mContext,new UCCallbackListener<String> (){
		            @Override
		            public void callback(int statuscode, String data) {	
		                if(10 == statuscode)
		                {
		                    payResult(PAYRESULT_EXIT, "callback" + data);
		                }
		                else
		                {
		                	LogD("UCGameSdk.defaultSdk().exit" + data);
		                }
		            }
		        });
		    }
	    });

	}	

	public boolean isFunctionSupported(String functionName) {
		LogD("isFunctionSupported(" + functionName + ") invoked!");
		boolean isFuncSupported = false;
		// getMethods lists public methods, inherited ones included, and compares names only, so
		// "toString" or "exit" returns true whatever the parameters.
		Method[] methods = IAPOnlineUCSingle.class.getMethods();
		for (int i = 0; i < methods.length; ++i) {
			if (methods[i].getName().equals(functionName)) {
				isFuncSupported = true;
				break;
			}
		}
		return isFuncSupported;
	}

	@Override
	public void setDebugMode(boolean bDebug) {
		LogD("setDebugMode(" + bDebug + ") invoked! it is not used.");
	}

	@Override
	public String getPluginId() {
		LogD("getPluginVersion() invoked!");
		return PLUGIN_ID;
	}

	@Override
	public String getPluginVersion() {
		LogD("getPluginVersion() invoked!");
		return PLUGIN_VERSION;
	}

	@Override
	public String getSDKVersion() {
		LogD("getSDKVersion() invoked!");
		return SDK_VERSION;
	}
	
	@Override
	public String getOrderId() {
		LogD("getPluginVersion() invoked!");
		return mOrderId;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// Members
	// ///////////////////////////////////////////////////////////////////////////////////////

	private void getPayOrderId(final Hashtable<String, String> productInfo) {
		// Role_Id is passed to IAPWrapper.getOrderInfo as the user id; a null order table stops
		// the flow with code 1.
		String userID = productInfo.get("Role_Id");
		Hashtable<String, String> orderInfo = IAPWrapper.getOrderInfo(
				productInfo, userID);
		if (orderInfo == null) {
			payResult(1, "getOrderInfo error");
			return;
		}
		orderInfo.put("plugin_id", getPluginId());
		LogD("orderInfo:" + orderInfo.toString());
		// Changes the caller's table: payInSDK reads order_amount from this "money" entry.
		productInfo.put("money", orderInfo.get("money"));
		IAPWrapper.getPayOrderId(mContext, orderInfo, new SdkHttpListener() {
			@Override
			public void onResponse(String responseText) {
				LogD(responseText);
				try {
					JSONObject jsonObject = new JSONObject(responseText);
					// A reply without "status", or without "data" or "order_id" when status is
					// "ok", raises JSONException and ends in code 1. A status other than "ok"
					// sends the raw reply text with code 1.
					String status = jsonObject.getString("status");
					if (status != null && status.equals("ok")) {
						JSONObject dataJsonObj = jsonObject
								.getJSONObject("data");
						mOrderId = dataJsonObj.getString("order_id");
						payInSDK(productInfo);
					} else {
						payResult(1,
								responseText);
					}
				} catch (JSONException e) {
					LogE("getPayOrderId response error", e);
					payResult(1,
							"getPayOrderId onResponse error");
				}
			}

			@Override
			public void onError() {
				payResult(3, "onError");
			}
		});
	}

	private void payInSDK(final Hashtable<String, String> productInfo) {
		try {
			// Runs on the calling thread before the main-thread post; an exception here or in the
			// post is reported as code 1 by the outer catch.
			notifyUrl = IAPWrapper.replaceNotifyURL(mAdapter.getClass(), notifyUrl);
			LogD("notifyUrl:" + notifyUrl);
			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
			        Intent payIntent = new Intent();
			        // mOrderId and mAppName are read when the runnable runs, not when payInSDK was
			        // called.
			        payIntent.putExtra("cp_order_id", mOrderId);// CP订单号
			        payIntent.putExtra("app_name", mAppName);// 应用名称
			        payIntent.putExtra("product_name", productInfo.get("Product_Name"));// 商品名称
			        payIntent.putExtra("order_amount", productInfo.get("money"));// 订单金额
			        payIntent.putExtra("notify_url", notifyUrl);// 通知地址
					try {
				        SDKCore.pay((Activity)mContext, payIntent, new SDKCallbackListener(){
				            @Override
				            public void onSuccessful(int statuscode, Response response) {	
				            	LogD("SDKCore.pay，onSuccessful" + response.getData());
				                // Type 100 is ignored here; only type 101 reports code 0 with the
				                // SDK's data.
				                if(response.getType() == 100){	            
				                }else if (response.getType() == 101) {		 				
				                	response.setMessage("00");
				        			payResult(0, response.getData());
				                }
				            }
				            @Override
				            public void onErrorResponse(SDKError error) {
				            	LogD("SDKCore.pay，onErrorResponse" + error.toString());
				                // SDK error code 2 is reported as result 2; every other error code
				                // becomes result 1.
				                switch (error.getCode()) {
					                case 2:
					                	payResult(2, error.toString());
					                    break;
					                default:
					                	payResult(1, error.toString());
				                    break;
				                }     
				            } 
			          }); 
					}catch (Exception e) {
						LogE("SDKCore.pay", e);
						payResult(1, e.toString());
					}
				}
			});
		}catch (Exception e) {
			LogE("payInSDK error", e);
	    	payResult(1, e.toString());
		}

	}

	/**
	 * Single exit point for results: init (5/6), order and payment outcomes, and exit all pass
	 * their code and message to IAPWrapper with this plugin as the source.
	 */
	public void payResult(int ret, String msg) {
		LogD("payResult( " + ret + ", " + msg + ") invoked!");
		IAPWrapper.onPayResult(mAdapter, ret, msg);
	}

	/**
	 * A null exception logs the message alone.
	 */
	protected void LogE(String msg, Exception e) {
		if (e == null)
			PluginHelper.LogE(LOG_TAG, msg);
		else
			PluginHelper.LogE(LOG_TAG, msg, e);
	}

	protected void LogD(String msg) {
		// A failure while logging is sent to LogE instead of being thrown to the caller.
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}

	
	
}
