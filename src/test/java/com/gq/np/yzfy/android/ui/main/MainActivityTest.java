/*
 * Drives MainActivity under Robolectric: the start page and WebView settings, the back key, load
 * progress and pull-to-refresh, SSL and location prompts, and links that leave the site. WebView
 * callbacks are invoked by hand through the client objects the activity installed. That way each
 * step's effect on the views and on reload counts can be checked in turn. Request threads are
 * joined after each test.
 */
package com.gq.np.yzfy.android.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.SeekBar;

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
import org.robolectric.shadows.ShadowToast;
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
        // The address is stored before start() because the first load happens during setup. The
        // loop below then requires all four JavaScript objects to be registered.
        BasePreference.getInstance().setHomeAddress("http://203.0.113.10/pages/my.html");
        start();

        ShadowWebView shadow = shadowOf(webView);
        assertEquals("http://203.0.113.10/pages/my.html", shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        for (String name : new String[] {"console", "paymentObj", "UpgradeObject", "IsHasUpgradeVersion"}) {
            assertNotNull(name, shadow.getJavascriptInterface(name));
        }
    }

    /**
     * A full press is a DOWN followed by an UP. Sending both covers an activity that acts on
     * either event.
     */
    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backOnAHomePageAsksFirstThenLeaves() {
        // A home address ending in index.html# counts as a home page. Here canGoBack is true, yet
        // back never goes back in history: the first press only shows a toast, and the second
        // finishes the activity.
        BasePreference.getInstance().setHomeAddress("http://203.0.113.10/pages/index.html#");
        start();
        shadowOf(webView).setCanGoBack(true);
        back();
        assertEquals("再点一次后退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backElsewhereLoadsTheServicePageOrGoesBack() {
        start();
        // A results page under the abortion path goes to the service page instead of going back.
        // The expected address carries an explicit :80, which the string compare requires.
        webView.loadUrl("http://203.0.113.1/pages/abortion/results.html?id=1");
        back();
        assertEquals("http://203.0.113.1:80/pages/service.html", shadowOf(webView).getLastLoadedUrl());

        // Any other page goes back while history allows, and once canGoBack is false, back
        // finishes the activity.
        webView.loadUrl("http://203.0.113.1/pages/news.html");
        shadowOf(webView).setCanGoBack(true);
        back();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(webView).setCanGoBack(false);
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageLoadShowsProgressAndRefreshWaitsForIt() {
        start();
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.sb_progress);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
        ShadowWebView shadow = shadowOf(webView);

        // onPageStarted shows the bar at 0. While the page is loading, onRefresh must not reload,
        // which the zero reload count shows.
        shadow.getWebViewClient().onPageStarted(webView, "http://203.0.113.10/pages/my.html", null);
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        assertEquals(0, seekBar.getProgress());
        shadow.getWebChromeClient().onProgressChanged(webView, 60);
        assertEquals(60, seekBar.getProgress());
        activity.onRefresh();
        assertEquals(0, shadow.getReloadInvocations());

        // Refreshing is set by hand so that onPageFinished can be seen clearing it. Once the page
        // has finished, one refresh means exactly one reload.
        swipe.setRefreshing(true);
        shadow.getWebViewClient().onPageFinished(webView, "http://203.0.113.10/pages/my.html");
        assertEquals(View.INVISIBLE, seekBar.getVisibility());
        assertFalse(swipe.isRefreshing());
        activity.onRefresh();
        assertEquals(1, shadow.getReloadInvocations());

        shadow.getWebViewClient().onPageStarted(webView, "http://203.0.113.10/pages/my.html", null);
        // A load error after a start must also end the loading state, just as a finished page
        // does.
        shadow.getWebViewClient().onReceivedError(webView, -2, "offline", "http://203.0.113.10/pages/my.html");
        assertFalse(activity.isPageLoading());
    }

    @Test
    public void sslErrorsCancelAndLocationIsGranted() {
        start();
        // answered[0] records the SSL handler's cancel(). answered[1] holds allow && !retain, so
        // it is true only for a grant that is not remembered.
        final boolean[] answered = new boolean[2];
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                answered[0] = true;
            }
        }, null);
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://203.0.113.10",
                (origin, allow, retain) -> answered[1] = allow && !retain);
        assertTrue(answered[0]);
        assertTrue(answered[1]);
    }

    @Test
    public void linksOffTheSiteOpenInTheBrowser() {
        start();
        webView.loadUrl("http://203.0.113.1:80/pages/service.html");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Links to either site host used in these tests stay in the WebView: the call returns
        // false and no activity starts.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://203.0.113.10/pages/doctor.html"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://203.0.113.1/pages/my.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A foreign host returns true and is handed to an ACTION_VIEW intent carrying the same
        // address.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://other.example/pay.html"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://other.example/pay.html", browser.getDataString());
    }

    /**
     * Only a DOWN event is sent after scrolling. The swipe layout's enabled flag then tells
     * whether pull-to-refresh is allowed for that touch.
     */
    private boolean pullEnabledAfterTouchAt(int scrollY, float touchY) {
        webView.scrollTo(0, scrollY);
        webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, touchY, 0));
        return activity.findViewById(R.id.swipe_container).isEnabled();
    }

    @Test
    public void pullIsEnabledOnlyAtTheTopNearTheTopEdge() {
        start();
        // Pull needs both scrollY 0 and a touch near the top. y 50 at the top passes, y 300 at the
        // top fails, and y 50 after scrolling 200 fails.
        assertTrue(pullEnabledAfterTouchAt(0, 50));
        assertFalse(pullEnabledAfterTouchAt(0, 300));
        assertFalse(pullEnabledAfterTouchAt(200, 50));
    }
}
