/*
 * Three setup steps a screen implements: bind views, load data, attach listeners.
 */
package com.gq.np.yzfy.android.base;

public interface UIFramework {
	
	public void findViewById();
	public void loadData();
	public void setEventListener();

}
