/*
 * Boots the app under Robolectric the way a launcher would, with an UpgradeServer on the proxy
 * port offering version 2.0. It then prints what the running app holds. Nothing is asserted, so a
 * problem shows as an exception: for example, a null launch intent, or a JavaScript object that
 * was never registered, whose getClass() then throws.
 */
package com.gq.np.yzfy.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.gq.np.yzfy.server.UpgradeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app the way Android does, under Robolectric: the manifest's
 * Application, then its launcher activity, while the upgrade server stand-in
 * offers a newer version. Prints what the app then shows.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The server has to be up before setup, because the activity sends its upgrade request
        // while it starts.
        UpgradeServer server = new UpgradeServer("2.0", 2, "修复已知问题", "http://downloads.example/yzfy.apk", "1").start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The launcher class comes from the manifest's launch intent, so whichever activity
            // the manifest declares is the one built.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // setup() can return while request threads still run. finish() joins them and idles
            // the main looper, so results such as the update dialog exist before anything is
            // printed.
            Requests.finish();

            ShadowWebView webView = shadowOf((android.webkit.WebView) activity.findViewById(R.id.wv_main));
            System.out.println("Application: " + app.getClass().getName());
            System.out.println("Activity: " + activity.getClass().getName());
            System.out.println("Page loaded: " + webView.getLastLoadedUrl());
            for (String name : new String[] {"console", "paymentObj", "UpgradeObject", "IsHasUpgradeVersion"}) {
                System.out.println("JavaScript object " + name + ": " + webView.getJavascriptInterface(name).getClass().getName());
            }
            // getLatestDialog is null when no dialog was made, and a dialog can exist yet be
            // dismissed, hence both checks.
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("Update dialog: " + (dialog != null && dialog.isShowing()));
            if (dialog != null) {
                System.out.println("  version: " + ((TextView) dialog.findViewById(R.id.tv_version_num)).getText());
                System.out.println("  text: " + ((TextView) dialog.findViewById(R.id.tv_update_intro)).getText());
            }
        } finally {
            // Stopping in finally frees the proxy port even when a step above throws.
            server.stop();
        }
    }
}
