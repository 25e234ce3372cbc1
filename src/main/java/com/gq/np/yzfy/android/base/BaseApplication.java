/*
 * Application subclass that creates the shared preference wrapper at process start, before any
 * screen calls BasePreference.getInstance().
 */
package com.gq.np.yzfy.android.base;

import android.app.Application;

public class BaseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		BasePreference.initilize(BaseApplication.this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
}
