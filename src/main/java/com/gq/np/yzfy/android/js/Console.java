/*
 * Object for web page scripts to call: each method writes the script's message to the Android log
 * at its named level.
 */
package com.gq.np.yzfy.android.js;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class Console {
	
	/**
	 * getSimpleName yields "Console", the log tag for every message.
	 */
	private final String TAG = Console.class.getSimpleName();
	
	/**
	 * log has no level of its own and is sent to info.
	 */
	@JavascriptInterface public void log(String message) { this.info(message); }
	@JavascriptInterface public void verbose(String message) { Log.v(TAG,message); }
	@JavascriptInterface public void debug(String message) { Log.d(TAG,message); }
	@JavascriptInterface public void info(String message) { Log.i(TAG,message); }
	@JavascriptInterface public void warn(String message) { Log.w(TAG,message); }
	@JavascriptInterface public void error(String message) { Log.e(TAG,message); }

}
