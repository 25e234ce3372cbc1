package com.gq.np.yzfy.android.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.gq.np.yzfy.android.R;
import com.gq.np.yzfy.android.Requests;
import com.gq.np.yzfy.android.js.IsHasUpgradeVersion;
import com.gq.np.yzfy.android.js.UpgradeAPK;
import com.gq.np.yzfy.android.ui.main.MainActivity;
import com.gq.np.yzfy.android.utils.NetworkControl;
import com.gq.np.yzfy.server.UpgradeServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private static final String APK_URL = "http://downloads.example/yzfy.apk";
    private final Application app = RuntimeEnvironment.getApplication();
    private UpgradeServer server;

    @After
    public void stopServer() throws Exception {
        // Requests are joined before the server stops, so a check still in flight is answered by
        // this test's server and not carried into the next test.
        Requests.finish();
        if (server != null) {
            server.stop();
        }
    }

    /**
     * versionType 2 marks a forced version: the dialog shows tv_force_info and cancel closes the
     * app. With 1, the notice is gone and cancel only dismisses.
     */
    private void serve(String version, int versionIndex, String versionType) throws Exception {
        server = new UpgradeServer(version, versionIndex, "修复已知问题", APK_URL, versionType).start();
    }

    /**
     * The check runs on a request thread, so every start joins it and idles the main looper before
     * a dialog is looked for.
     */
    private MainActivity start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Requests.finish();
        return activity;
    }

    /**
     * Returns null both when no dialog exists and when the latest one was dismissed, so a
     * dismissed dialog from an earlier step does not count.
     */
    private static AlertDialog shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Object bridge(MainActivity activity, String name) {
        return shadowOf((WebView) activity.findViewById(R.id.wv_main)).getJavascriptInterface(name);
    }

    @Test
    public void startOffersANewerVersionFromTheServer() throws Exception {
        serve("2.0", 2, "2");
        start();

        // The app wraps its fields in a content object, here with currentVersion 1.0 and apkType
        // 1. That 1.0 is what the server compares against its latest version.
        JSONObject posted = new JSONObject(server.posted).getJSONObject("content");
        assertEquals("1.0", posted.getString("currentVersion"));
        assertEquals("1", posted.getString("apkType"));
        AlertDialog dialog = shownDialog();
        assertEquals("2.0", text(dialog, R.id.tv_version_num));
        assertEquals("修复已知问题", text(dialog, R.id.tv_update_intro));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_force_info).getVisibility());
    }

    @Test
    public void startShowsNothingWhenTheServerSaysNoOrHasNothingNewer() throws Exception {
        // Here the server answers isUpdateNeeded 0, and the app must show nothing.
        serve("1.0", 2, "1"); // the posted version is the latest: isUpdateNeeded "0"
        start();
        assertNull(shownDialog());
        // The first server must release the proxy port before the second binds it.
        server.stop();
        serve("0.9", 1, "1"); // needed, but its versionIndex is not above the versionCode
        start();
        assertNull(shownDialog());
    }

    @Test
    public void startShowsNothingWhenTheServerIsUnreachableOrNotJson() throws Exception {
        // No server listens yet, so the check cannot connect and no dialog appears.
        start();
        assertNull(shownDialog());

        // A second server on the same port answers 200 with the 11 bytes of "<html/>busy", a reply
        // that cannot parse as JSON and must also yield no dialog.
        HttpServer notJson = HttpServer.create(new InetSocketAddress("127.0.0.1",
                Integer.parseInt(System.getProperty("http.proxyPort"))), 0);
        notJson.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 11);
            exchange.getResponseBody().write("<html/>busy".getBytes());
            exchange.close();
        });
        notJson.start();
        try {
            start();
            assertNull(shownDialog());
        } finally {
            notJson.stop(0);
        }
    }

    @Test
    public void networkTypeReportsTheApnProxyOnAMobileConnection() {
        NetworkControl.NetType mobile = NetworkControl.getNetworkType(app); // Robolectric's default network
        assertEquals(3, mobile.getType());
        assertEquals("127.0.0.1", mobile.getProxy());
        assertEquals(Integer.parseInt(System.getProperty("http.proxyPort")), mobile.getPort());

        // With no active network, getNetworkType must return null.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertNull(NetworkControl.getNetworkType(app));
    }

    @Test
    public void dialogButtonsCancelOrStartTheDownload() throws Exception {
        serve("2.0", 2, "1");
        MainActivity activity = start();
        AlertDialog dialog = shownDialog();
        // For a type-1 version the forced notice is gone, and cancel dismisses the dialog while
        // the activity stays open.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_force_info).getVisibility());
        dialog.findViewById(R.id.bt_update_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // A fresh start repeats the check and shows a new dialog. Its update button must start
        // UpgradeService with the APK URL as downloadUrl and finish the activity.
        activity = start();
        shownDialog().findViewById(R.id.bt_update_do).performClick();
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(UpgradeService.class.getName(), service.getComponent().getClassName());
        assertEquals(APK_URL, service.getStringExtra("downloadUrl"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancellingAForcedVersionClosesTheApp() throws Exception {
        serve("2.0", 2, "2");
        MainActivity activity = start();
        shownDialog().findViewById(R.id.bt_update_cancel).performClick();
        assertTrue(activity.isFinishing());

        // The bridge receives the answer as a JSON string whose value is itself JSON. So the app
        // must unwrap it before reading versionType 2, and cancelling that forced dialog also
        // closes the app.
        activity = Robolectric.setupActivity(MainActivity.class);
        ((UpgradeAPK) bridge(activity, "UpgradeObject")).upgradeMethod(
                "\"{\\\"versionIndex\\\":\\\"2\\\",\\\"isUpdateNeeded\\\":\\\"1\\\",\\\"version\\\":\\\"2.0\\\",\\\"versionType\\\":\\\"2\\\"}\"");
        shownDialog().findViewById(R.id.bt_update_cancel).performClick();
        assertNull(shownDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serviceDownloadsTheApkAndOpensTheInstaller() {
        // startCommand(0, 1) passes flags 0 and start id 1. The service must enqueue exactly one
        // download, for the given URL.
        ServiceController<UpgradeService> controller = Robolectric.buildService(UpgradeService.class,
                new Intent(app, UpgradeService.class).putExtra("downloadUrl", APK_URL)).create().startCommand(0, 1);
        ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(Uri.parse(APK_URL), shadowOf(request).getUri());
        assertEquals("MainServer_yzfy.apk", shadowOf(request).getTitle());
        // The APK is saved under the app's external Downloads directory, with its title as the
        // file name.
        assertEquals(Uri.fromFile(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "MainServer_yzfy.apk")),
                shadowOf(request).getDestination());

        // After the completion broadcast for id 0, idling the main looper runs the receiver. It
        // must start an ACTION_VIEW for the APK MIME type on a file: URI.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file", install.getData().getScheme());

        // Destroying the service must unregister its receiver, so none is left for
        // download-complete.
        controller.destroy();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());
    }

    @Test
    public void pageAsksForANewerVersion() throws Exception {
        MainActivity activity = start();
        UpgradeAPK upgrade = (UpgradeAPK) bridge(activity, "UpgradeObject");
        // getJsonInfo reports the same currentVersion and apkType that the startup check posts.
        assertEquals("{\"currentVersion\":\"1.0\",\"apkType\":\"1\"}", upgrade.getJsonInfo());

        // the WebView calls its JavaScript objects on a background thread of its own
        Thread page = new Thread(() -> upgrade.upgradeMethod("\"{\\\"versionIndex\\\":\\\"2\\\",\\\"isUpdateNeeded\\\":\\\"1\\\",\\\"version\\\":\\\"2.0\\\","
                + "\\\"versionUrl\\\":\\\"" + APK_URL + "\\\",\\\"updateDescription\\\":\\\"修复已知问题\\\",\\\"versionType\\\":\\\"1\\\"}\""));
        // After the join, idling runs whatever the bridge posted to the main looper, and only then
        // is the dialog looked for.
        page.start();
        page.join();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = shownDialog();
        assertEquals("2.0", text(dialog, R.id.tv_version_num));
        assertEquals("修复已知问题", text(dialog, R.id.tv_update_intro));
        // The update button acts as it does after the server's check: it starts the service with
        // versionUrl and finishes the activity.
        dialog.findViewById(R.id.bt_update_do).performClick();
        assertEquals(APK_URL, shadowOf(activity).getNextStartedService().getStringExtra("downloadUrl"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageOpensTheDownloadSite() throws Exception {
        MainActivity activity = start();
        ((IsHasUpgradeVersion) bridge(activity, "IsHasUpgradeVersion")).loadUrl();
        // loadUrl takes no address; the download site must open through ACTION_VIEW.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://downloads.example/download/app/index.html", view.getDataString());
    }
}
