/*
 * Singleton bridge that lets page JavaScript start WeChat or Alipay payments and reports the
 * outcome back into the WebView. setContext must be called first, because the payment calls and
 * setReturnCode use the stored context and MyWebView. wxpayMethod parses the order into fields,
 * registers the app id and sends a PayReq. alipayMethod runs PayTask and posts the raw result to
 * mHandler, which picks a message and calls setReturnCode. The orderId stored by the latest
 * wxpayMethod call goes into every reported result.
 */
package com.gq.np.yzfy.android.js;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alipay.sdk.app.PayTask;
import com.gq.np.yzfy.android.pay.PayConstants;
import com.gq.np.yzfy.android.pay.PayResult;
import com.gq.np.yzfy.android.widget.MyWebView;
import com.ta.utdid2.android.utils.StringUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class Payment {
	
	/**
	 * Created lazily by the synchronized getInstance, so all callers share one set of order
	 * fields.
	 */
	private static Payment instance = null;

	private String noncestr;
	private String sign;
	private String prepayid;
	private String appid;
	private String partnerid;
	private String packages;
	private String timestamp;
	private String orderId;
	private String alipayParam;
	private static final String NONCE_STR = "noncestr";
	private static final String SIGN = "sign";
	private static final String PREPAY_ID = "prepayid";
	private static final String APP_ID = "appid";
	private static final String PARTNER_ID = "partnerid";
	private static final String PACKAGE = "package";
	private static final String TIME_STAMP = "timestamp";
	private static final String ORDER_ID = "orderId";
	private Context mContext;
	private MyWebView mWebView;

	/**
	 * Bound to the looper of the thread that constructs the singleton; it receives the Alipay
	 * result that alipayMethod posts.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case PayConstants.SDK_PAY_FLAG:
					PayResult payResult = new PayResult((String) msg.obj);
					String resultInfo = payResult.getResult();// 同步返回需要验证的信息
					String resultStatus = payResult.getResultStatus();
					String resultStr;// 判断resultStatus 为9000则代表支付成功
					// Statuses 9000, 8000 and 4000 each get their own message, and any other
					// status gets the failure message.
					if (TextUtils.equals(resultStatus, "9000")) {
						resultStr = "支付成功";
					} else if (TextUtils.equals(resultStatus, "8000")) {
						resultStr = "支付结果确认中";

					} else if (TextUtils.equals(resultStatus, "4000")) {
						resultStr = "请确认是否安装支付宝";

					} else {
						resultStr = "支付失败";

					}
					// The status is passed back as a number, e.g. 9000, together with the chosen
					// message.
					setReturnCode(Integer.valueOf(resultStatus), resultStr);
					break;
				default:
					break;
			}
		}
	};

	public static synchronized Payment getInstance() {
		if (instance == null) {
			instance = new Payment();
		}
		return instance;
	}

	private Payment() {

	}

	public void setContext(Context context, MyWebView webView) {
		this.mContext = context;
		this.mWebView = webView;
	}

	public void setReturnCode(int errCode, String errStr) {
		// Calls the page function wxPayResult with a single string holding JSON with errCode,
		// errStr and orderId, all as string values; the escaped quotes keep that JSON inside the
		// JavaScript string literal.
		mWebView.loadUrl("javascript:wxPayResult(\"{\\\"errCode\\\":\\\"" + String.valueOf(errCode) +
				"\\\",\\\"errStr\\\":\\\"" + errStr + "\\\",\\\"orderId\\\":\\\"" + orderId + "\\\"}\")");
	}

	@JavascriptInterface
	public void wxpayMethod(String dataJson) {
		// Null or empty input is ignored, and optString gives an empty string for any missing key.
		if (null != dataJson && !dataJson.equals("")) {
			try {
				JSONObject mJson = new JSONObject(dataJson);
				noncestr = mJson.optString(NONCE_STR);
				sign = mJson.optString(SIGN);
				prepayid = mJson.optString(PREPAY_ID);
				appid = mJson.optString(APP_ID);
				partnerid = mJson.optString(PARTNER_ID);
				packages = mJson.optString(PACKAGE);
				timestamp = mJson.optString(TIME_STAMP);
				orderId = mJson.optString(ORDER_ID);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Nothing is sent unless prepayid is non-empty, and the app id is registered before
			// the request goes out.
			if (prepayid == null || prepayid.isEmpty()) {
			} else {
				wxRegisterAppid();
				wxPayReq();
			}
		}
	}

	@JavascriptInterface
	public void alipayMethod(String dataJson) {
		if (null != dataJson && !dataJson.equals("")) {
			try {
				alipayParam = dataJson;
				if (!StringUtils.isEmpty(alipayParam)) {
					PayTask alipay = new PayTask((Activity) mContext);
					// pay blocks until the Alipay flow ends, so the result is handed to mHandler
					// instead of being reported from this thread.
					String result = alipay.pay(alipayParam, true);
					Message msg = new Message();
					msg.what = PayConstants.SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void wxRegisterAppid() {
		IWXAPI msgApi = WXAPIFactory.createWXAPI(mContext, appid, false);// 创建微信api
		msgApi.registerApp(appid);// 将应用的appId注册到微信
	}

	private void wxPayReq() {
		IWXAPI api = WXAPIFactory.createWXAPI(mContext, appid);
		// Copies each parsed field into the request; packageValue comes from the JSON key package.
		PayReq request = new PayReq();
		request.appId = appid;
		request.partnerId = partnerid;
		request.prepayId = prepayid;
		request.packageValue = packages;
		request.nonceStr = noncestr;
		request.timeStamp = timestamp;
		request.sign = sign;
		api.sendReq(request);
	}

}
