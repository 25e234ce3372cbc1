/*
 * Keeps the first-startup flag and the home address in a private preferences file named "base",
 * through one process-wide instance. initilize must run first, and BaseApplication does this;
 * getInstance then returns that object.
 */
package com.gq.np.yzfy.android.base;

import android.content.Context;
import android.content.SharedPreferences;

public class BasePreference {
	
	private static BasePreference instance;
	
	public static BasePreference getInstance(){
		// Returns null until initilize has been called.
		return instance;
	}
	
	public static void initilize(Context context){
		instance = new BasePreference(context);
	}
	
	public static void terminate(){
		
	}
	
	private SharedPreferences sp;
	private SharedPreferences.Editor ed;
	
	public BasePreference(Context context){
		// Field initializers run before this body, so name already holds "base" even though it is
		// declared further down.
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		ed = sp.edit();
	}
	
	private final String name = "base";
	private final String FIRST_STARTUP = "FIRST_STARTUP";
	private final String HOME_ADDRESS = "HOME_ADDRESS";
	
	public boolean isFirstStartup(){
		// This returns true when the flag was never written, so a fresh install counts as a first
		// startup.
		return sp.getBoolean(FIRST_STARTUP, true);
	}
	
	public void setFirstStartup(boolean bool){
		// commit writes to disk synchronously on the calling thread.
		ed.putBoolean(FIRST_STARTUP, bool).commit();
	}
	
	public String getHomeAddress(){
		// The stored value wins; this default applies only until setHomeAddress has run.
		return sp.getString(HOME_ADDRESS, "http://203.0.113.10/pages/index2.html");
	}
	
	public void setHomeAddress(String value){
		ed.putString(HOME_ADDRESS, value).commit();
	}

}
