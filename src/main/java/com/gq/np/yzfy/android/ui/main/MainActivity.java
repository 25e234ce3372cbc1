/*
 * Hosts the app's web pages in one full-screen WebView with pull-to-refresh and a progress bar,
 * and starts an update check before the activity is set up. The layout is inflated in
 * findViewById, and setEventListener configures the WebView it found, so the views must be bound
 * first. The WebViewClient and WebChromeClient drive the shared isPageLoading flag and the
 * progress bar. Links to other hosts go to outside apps, the Back key has page-specific rules, and
 * several Java objects are exposed to page scripts.
 */
package com.gq.np.yzfy.android.ui.main;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SeekBar;
import android.widget.Toast;

import com.gq.np.yzfy.android.R;
import com.gq.np.yzfy.android.base.BaseActivity;
import com.gq.np.yzfy.android.base.BasePreference;
import com.gq.np.yzfy.android.js.Console;
import com.gq.np.yzfy.android.js.IsHasUpgradeVersion;
import com.gq.np.yzfy.android.js.Payment;
import com.gq.np.yzfy.android.js.UpgradeAPK;
import com.gq.np.yzfy.android.upgrade.UpgradeApp;
import com.gq.np.yzfy.android.widget.MyWebView;

public class MainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Unused by the code shown.
     */
    private final String TAG = MainActivity.class.getSimpleName();
    /**
     * Time of the last Back press on a top-level page; starting at -1 makes the first press always
     * fall into the warning branch.
     */
    private long lastGoBackTime = -1;
    private MyWebView mWebView;
    private SwipeRefreshLayout mSwipeLayout;
    private SeekBar mSeekBar;
    /**
     * True from onPageStarted until onPageFinished or onReceivedError; onRefresh reads it to
     * ignore pulls during a load.
     */
    private boolean isPageLoading;

    private UpgradeApp oUpgradeApp = null;

    /*** 升级 **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //升级方法
        oUpgradeApp = new UpgradeApp(this);
        // The check runs on its own thread and can show its dialog over this activity, so it
        // starts before the base class builds the UI.
        oUpgradeApp.doUpgradeApp();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViewById() {
        setContentView(R.layout.activity_main);

        // The rest of the class assumes these casts succeed; setEventListener and loadData use
        // mWebView without a null check.
        mWebView = (MyWebView) findViewById(R.id.wv_main);
        mSeekBar = (SeekBar) findViewById(R.id.sb_progress);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeColors(Color.rgb(0x02, 0xA9, 0x9F));
    }

    @Override
    public void setEventListener() {
        configWebView();
        configWebSettings();
        configJavascriptInterface();
    }

    @Override
    public void loadData() {
        mWebView.loadUrl(BasePreference.getInstance().getHomeAddress());
    }

    /**
     * Runs before configWebSettings and configJavascriptInterface, which read the same WebView.
     */
    private void configWebView() {
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setVerticalFadingEdgeEnabled(false);

        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());// 显示网页加载进度，处理定位权限
        // 加快HTML网页加载完成速度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Before KitKat, images are held back so text shows first; onPageFinished switches
            // image loading on again.
            mWebView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWebView.getSettings().setLoadsImagesAutomatically(false);
        }
        // 使用软件渲染
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // All drawing for this view is done in software rather than on the GPU.
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Android5.0以后版本默认不接受第三方Cookie，需手动开启
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }
        mWebView.setSwipeLayout(mSwipeLayout);
    }

    /**
     * Allows page scripts to run, to open windows, and to use DOM storage, a database, geolocation
     * and file access.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void configWebSettings() {
        // 获取webview的设置属性
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);// 支持javascript
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // http与https混合处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // 设置webview编码
        settings.setDefaultTextEncodingName("utf-8");
        // 缓存设置
        settings.setAppCacheEnabled(true);
        // Each load goes to the network and skips the HTTP cache, even with app cache enabled
        // below.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDatabaseEnabled(true);
        settings.setLoadWithOverviewMode(true);

        // 让webview支持放大缩小
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 设置自适应屏幕，两者合用
        settings.setUseWideViewPort(true);
        settings.setGeolocationEnabled(true);// 开启定位功能
        // Geolocation permissions are stored in a file in the app's private database directory.
        settings.setGeolocationDatabasePath(getDatabasePath("GeolocationDatabase").getPath());
        settings.setDomStorageEnabled(true);// 支持ＤＯＭ
        settings.setAppCacheMaxSize(8 * 1024 * 1024);// 设置缓冲大小为8M
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();// 设置缓存路径
        settings.setAppCachePath(appCachePath);
        settings.setAllowFileAccess(true);// 允许访问文件
    }

    /**
     * Each object is reachable from page script under the given name, for example
     * window.paymentObj.
     */
    private void configJavascriptInterface() {
        // 注入控制台输出
        mWebView.addJavascriptInterface(new Console(), "console");
        // 注入支付
        mWebView.addJavascriptInterface(Payment.getInstance(), "paymentObj");
        // Payment is a shared singleton, so it gets this activity and WebView to act on after it
        // is registered.
        Payment.getInstance().setContext(this, mWebView);
        //APP更新
        mWebView.addJavascriptInterface(new UpgradeAPK(this), "UpgradeObject");
        mWebView.addJavascriptInterface(new IsHasUpgradeVersion(this), "IsHasUpgradeVersion");
    }

    /**
     * Returns true when the key is handled here; in all other cases the event goes to the base
     * class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean hasResponse = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String sURL = mWebView.getUrl();
            String sURLHtml = sURL.substring(sURL.lastIndexOf("/") + 1);
            // These are the top-level pages; Back here needs a second press within three seconds
            // before the base class gets it.
            if (sURLHtml.equals("index.html") | sURLHtml.equals("index.html#") | sURLHtml.equals("index2.html")
                    | sURLHtml.equals("index2.html#") | sURLHtml.equals("login.html") | sURLHtml.equals("doctor.html")
                    | sURLHtml.equals("service.html") | sURLHtml.equals("my.html")) {
                // The first press stores the time and shows a toast; a second press 2000 ms later
                // fails the check and goes to super.onKeyDown.
                if (System.currentTimeMillis() - lastGoBackTime > 3000) {
                    lastGoBackTime = System.currentTimeMillis();
                    Toast.makeText(this, "再点一次后退出", Toast.LENGTH_SHORT).show();
                    return hasResponse;
                }
            } else if (sURL.contains("abortion/results.html")) {
                mWebView.loadUrl("http://203.0.113.1:80/pages/service.html");
                return hasResponse;
            } else if (mWebView.canGoBack()) {
                mWebView.goBack();
                return hasResponse;
            }
        }
        hasResponse = super.onKeyDown(keyCode, event);
        return hasResponse;
    }

    /**
     * Ignores a pull while a page is loading; the spinner still stops, since setPageLoading(false)
     * clears it when that load ends.
     */
    @Override
    public void onRefresh() {
        if (!isPageLoading) {
            mWebView.reload();
        }
    }

    public boolean isPageLoading() {
        return isPageLoading;
    }

    /**
     * Stopping the refresh spinner here covers both a finished load and a failed load.
     */
    public void setPageLoading(boolean pageLoading) {
        isPageLoading = pageLoading;
        if (!pageLoading && mSwipeLayout.isRefreshing()) {
            mSwipeLayout.setRefreshing(false);
        }
    }

    private long currentGoBackTime;

    /**
     * Handles navigation, loading state and SSL errors for the main WebView.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 站外链接交给系统浏览器打开，外部页面不能调用本地接口
            Uri uri = Uri.parse(url);
            // URIs with no host, such as tel: or mailto:, give null and always go to the outside
            // app.
            String host = uri.getHost();
            // A link stays inside only if its host matches the host of the home address or of the
            // page now showing.
            if (host == null || !(host.equals(Uri.parse(BasePreference.getInstance().getHomeAddress()).getHost())
                    || view.getUrl() != null && host.equals(Uri.parse(view.getUrl()).getHost()))) {
                try {
                    // If no app can handle the link, the exception is ignored and the link is
                    // simply not opened.
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                }
                // Returning true stops the WebView from loading the link itself.
                return true;
            }
            // Same-host links go to the default handling and load in the WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            setPageLoading(true);
            // Resets the bar at each new page, so a load never starts from the previous page's
            // value.
            mSeekBar.setProgress(0);
            mSeekBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            setPageLoading(false);
            mSeekBar.setVisibility(View.INVISIBLE);
            // 恢复图片加载
            if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                // Restores image loading turned off before KitKat in configWebView; afterward the
                // check is false and nothing changes.
                mWebView.getSettings().setLoadsImagesAutomatically(true);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            setPageLoading(false);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, so the page is not shown.
            handler.cancel();
        }

    }

    /**
     * Sends load progress to the SeekBar and answers location requests from pages.
     */
    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mSeekBar.setProgress(newProgress);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants location to the requesting origin with retain set to false, so the grant is
            // not stored and the page asks again next time.
            callback.invoke(origin, true, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }
}
