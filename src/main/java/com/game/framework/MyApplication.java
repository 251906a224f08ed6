/*
 * Registers the payment SDK's environment with the Application as soon as the process's
 * Application is created.
 */
package com.game.framework;

import android.app.Application;

import cn.uc.paysdk.SDKCore;

public class MyApplication extends Application {
	
	@Override  
    public void onCreate() {   
        super.onCreate();
        SDKCore.registerEnvironment(this);
    }

}
