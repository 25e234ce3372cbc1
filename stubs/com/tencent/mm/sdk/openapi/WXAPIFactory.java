package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the old WeChat SDK's factory (WeChat is a billing service that
 * can't be had here). Its IWXAPI hands registrations and payment requests on
 * to WeChat's package, com.tencent.mm, as Intents carrying the fields; it
 * never answers paid.
 */
public class WXAPIFactory {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                context.sendBroadcast(new Intent(WECHAT_PACKAGE + ".REGISTER_APP")
                        .setPackage(WECHAT_PACKAGE).putExtra("appId", appId));
                return true;
            }

            @Override
            public boolean sendReq(PayReq req) {
                Intent intent = new Intent(WECHAT_PACKAGE + ".PAY").setPackage(WECHAT_PACKAGE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("appId", req.appId).putExtra("partnerId", req.partnerId)
                        .putExtra("prepayId", req.prepayId).putExtra("packageValue", req.packageValue)
                        .putExtra("nonceStr", req.nonceStr).putExtra("timeStamp", req.timeStamp)
                        .putExtra("sign", req.sign);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false; // WeChat is not installed
                }
            }
        };
    }
}
