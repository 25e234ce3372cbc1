/*
 * Object exposed to page JavaScript. Calling loadUrl opens a fixed download page by starting an
 * implicit ACTION_VIEW intent from the context given at construction, and the system picks the app
 * that shows it.
 */
package com.gq.np.yzfy.android.js;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

public class IsHasUpgradeVersion {
	private final String TAG = IsHasUpgradeVersion.class.getSimpleName();
	private Context mContext;

	public IsHasUpgradeVersion(Context context) {
		mContext = context;
	}

	@JavascriptInterface
	public void loadUrl() {
		Uri uri = Uri.parse("http://downloads.example/download/app/index.html");
		// 1.创建隐式意图
		Intent it = new Intent(Intent.ACTION_VIEW, uri);

		// 2.开启该意图
		mContext.startActivity(it);
	}
}
