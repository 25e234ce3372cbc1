/*
 * Holds the WeChat app ID as a constant shared by other classes.
 */
package com.gq.np.yzfy.android.wxapi;

public class WxConstants {
    public static final String APP_ID = "YOUR_WX_APP_ID"; // 微信appid
}
