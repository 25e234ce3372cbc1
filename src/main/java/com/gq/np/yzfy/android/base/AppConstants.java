/*
 * Fixed values shared by the app: the server's base address and start page, the name of the
 * downloaded package file, and two type codes.
 */
package com.gq.np.yzfy.android.base;

public class AppConstants {

	public static final String HOME_ADDRESS = "http://203.0.113.10:80";
	public static final String HOME_URL = "http://203.0.113.10:80/pages/index2.html";

	public static final String APK_FILE_NAME = "MainServer_yzfy.apk";

	/**当前app的类型*/
	public final static String APP_TYPE = "1";

	/**强制升级的版本类型*/
	public final static String APK_VERSION_TYPE = "2";
}
