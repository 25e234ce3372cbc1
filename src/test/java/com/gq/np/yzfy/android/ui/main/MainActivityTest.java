package com.gq.np.yzfy.android.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.gq.np.yzfy.android.R;
import com.gq.np.yzfy.android.Requests;
import com.gq.np.yzfy.android.base.BaseApplication;
import com.gq.np.yzfy.android.base.BasePreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private WebView webView;

    private void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        webView = (WebView) activity.findViewById(R.id.wv_main);
    }

    @After
    public void finishRequests() throws InterruptedException {
        Requests.finish();
    }

    @Test
    public void startLoadsTheStoredHomeAddressWithTheBridges() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        BasePreference.getInstance().setHomeAddress("http://203.0.113.10/pages/my.html");
        start();

        ShadowWebView shadow = shadowOf(webView);
        assertEquals("http://203.0.113.10/pages/my.html", shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        for (String name : new String[] {"console", "paymentObj", "UpgradeObject", "IsHasUpgradeVersion"}) {
            assertNotNull(name, shadow.getJavascriptInterface(name));
        }
    }
}
