/*
 * Base activity whose onCreate calls the subclass hooks findViewById, loadData and
 * setEventListener, in that order, after super.onCreate.
 */
package com.gq.np.yzfy.android.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public abstract class BaseActivity extends Activity implements UIFramework{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById();
		loadData();
		setEventListener();
	}
	
	public Context getContext(){
		return this;
	}
	
}
