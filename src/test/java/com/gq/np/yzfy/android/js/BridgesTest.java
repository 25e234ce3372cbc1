/*
 * Calls the objects that MainActivity put on its WebView straight from Java, as page script would.
 * The console object must log under the tag Console. The Payment object's Alipay path answers the
 * page by loading a javascript: URL. Its WeChat path goes through WXAPIFactory, which turns
 * registration and payment into a broadcast and an activity start aimed at com.tencent.mm. Each
 * test starts a fresh activity.
 */
package com.gq.np.yzfy.android.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.gq.np.yzfy.android.R;
import com.gq.np.yzfy.android.Requests;
import com.gq.np.yzfy.android.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

/** The page's bridges, called on the objects that MainActivity registered. */
@RunWith(RobolectricTestRunner.class)
public class BridgesTest {

    private MainActivity activity;
    private ShadowWebView webView;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        webView = shadowOf((WebView) activity.findViewById(R.id.wv_main));
    }

    /**
     * Request threads the activity started are joined after each test, so none runs on into the
     * next one.
     */
    @After
    public void finishRequests() throws InterruptedException {
        Requests.finish();
    }

    @Test
    public void consoleLogsUnderItsTagAtEachLevel() {
        Console console = (Console) webView.getJavascriptInterface("console");
        console.log("a");
        console.verbose("b");
        console.debug("c");
        console.info("d");
        console.warn("e");
        console.error("f");

        // log() is expected at INFO and each other method at its own level. Letter i pairs with
        // levels[i]; for example, info("d") is checked at index 3.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Console");
        int[] levels = {Log.INFO, Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR};
        assertEquals(levels.length, logs.size());
        for (int i = 0; i < levels.length; i++) {
            assertEquals(levels[i], logs.get(i).type);
            assertEquals(String.valueOf((char) ('a' + i)), logs.get(i).msg);
        }
    }

    /**
     * Idling the main looper runs whatever the bridge posted there. The URL returned is then the
     * one the bridge loaded, or the previous one if it loaded nothing.
     */
    private String alipay(String order) {
        ((Payment) webView.getJavascriptInterface("paymentObj")).alipayMethod(order);
        shadowOf(Looper.getMainLooper()).idle();
        return webView.getLastLoadedUrl();
    }

    @Test
    public void alipayAnswersThePageWithTheResult() {
        // PayTask reports status 6001 by default, and the page must receive it as errCode 6001.
        // The escaped quotes show that the result is a JSON string nested inside the javascript:
        // call.
        String unpaid = alipay("app_id=2016&biz_content={\"total_amount\":\"0.01\"}");
        assertTrue(unpaid, unpaid.startsWith("javascript:wxPayResult("));
        assertTrue(unpaid, unpaid.contains("errCode\\\":\\\"6001\\\",\\\"errStr\\\":\\\"支付失败\\\""));

        // resultStatus is static and outlives this test, so finally puts it back to 6001.
        // Otherwise later tests would see paid answers.
        PayTask.setResultStatus("9000");
        try {
            String paid = alipay("app_id=2016&biz_content={\"total_amount\":\"0.01\"}");
            assertTrue(paid, paid.contains("errCode\\\":\\\"9000\\\",\\\"errStr\\\":\\\"支付成功\\\""));
        } finally {
            PayTask.setResultStatus("6001");
        }
    }

    @Test
    public void alipayWithAnEmptyOrderDoesNothing() {
        String home = webView.getLastLoadedUrl();
        // An empty order must load nothing, so the last URL is still the start page.
        assertEquals(home, alipay(""));
    }

    @Test
    public void wxpayRegistersTheAppAndSendsThePayRequestToWeChat() {
        Payment payment = (Payment) webView.getJavascriptInterface("paymentObj");
        payment.wxpayMethod("{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pre1\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"sign\":\"s1\",\"orderId\":\"o1\"}");

        // registerApp's broadcast is sent before the pay request, so index 0 is the registration,
        // and its appId comes from the JSON key appid.
        Intent register = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.tencent.mm", register.getPackage());
        assertEquals("wx1", register.getStringExtra("appId"));
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", pay.getPackage());
        // JSON keys map to PayReq fields; for example, partnerid becomes partnerId and package
        // becomes packageValue. orderId has no field, so the pay intent does not carry it.
        String[][] fields = {{"appId", "wx1"}, {"partnerId", "p1"}, {"prepayId", "pre1"}, {"packageValue", "Sign=WXPay"},
                {"nonceStr", "n1"}, {"timeStamp", "1700000000"}, {"sign", "s1"}};
        for (String[] field : fields) {
            assertEquals(field[0], field[1], pay.getStringExtra(field[0]));
        }
    }

    /**
     * With no prepayid the bridge must stop before registering. So no broadcast is sent and no pay
     * activity starts.
     */
    @Test
    public void wxpayWithoutAPrepayIdSendsNothing() {
        ((Payment) webView.getJavascriptInterface("paymentObj")).wxpayMethod("{\"appid\":\"wx1\",\"sign\":\"s1\"}");
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
