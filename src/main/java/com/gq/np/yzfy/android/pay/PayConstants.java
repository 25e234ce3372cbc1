/*
 * Holds two public static final constants, an app id string and an integer flag.
 */
package com.gq.np.yzfy.android.pay;

public class PayConstants {

    public static final String appid = "YOUR_WECHAT_APP_ID";
    public static final int SDK_PAY_FLAG = 1;

}
