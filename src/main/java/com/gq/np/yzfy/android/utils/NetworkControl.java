/*
 * Classifies the active network as WiFi (1), other (2) or mobile through the system default proxy
 * (3), returning a NetType holder, or null when no network is active and available.
 */
package com.gq.np.yzfy.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public final class NetworkControl {

	/**
	 * 当前可用网络的类型(1: WIFI, 2: NET, 3: 通过APN代理的移动网络WAP)，没有可用网络时返回null
	 */
	@SuppressWarnings("deprecation")
	public static NetType getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isAvailable()) {
			return null;
		}
		NetType netType = new NetType();
		// Any non-WiFi type starts as 2, and only TYPE_MOBILE can be promoted to 3 below.
		netType.type = info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			// APN的代理，取自系统的代理设置
			String proxy = android.net.Proxy.getDefaultHost();
			// An empty or null host means no proxy, leaving type 2 with proxy null and port 0.
			if (!TextUtils.isEmpty(proxy)) {
				netType.type = 3;
				netType.proxy = proxy;
				netType.port = android.net.Proxy.getDefaultPort();
			}
		}
		return netType;
	}

	public static class NetType {
		private int type;
		private String proxy;
		private int port;

		public int getType() {
			return type;
		}

		public String getProxy() {
			return proxy;
		}

		public int getPort() {
			return port;
		}
	}
}
