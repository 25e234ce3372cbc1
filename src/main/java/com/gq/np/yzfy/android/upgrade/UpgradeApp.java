/*
 * Checks a server for a newer app version and offers it in a dialog. The constructor reads the
 * installed version, and doUpgradeApp posts it with the app type on a background
 * HttpRequestThread. The success callback stores the server's answer in the fields and shows the
 * dialog when an update is flagged and the server's version index is higher. The dialog's buttons
 * either start UpgradeService with the download URL or close, and the forced type finishes the
 * activity on cancel.
 */
package com.gq.np.yzfy.android.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.gq.np.yzfy.android.R;
import com.gq.np.yzfy.android.base.AppConstants;
import com.gq.np.yzfy.android.utils.HttpRequestThread;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeApp {

    /**
     * Used for the package manager, the dialog and starting the service; the update button
     * finishes it.
     */
    private Activity activityMain = null;
    private String curVersionCode = "0";//当前版本号
    private String curVersionName = "0.0.0";//当前版本名称
    /**
     * Holds the server's isUpdateNeeded value as text; "0" means no update.
     */
    private String sNeedUpgrade = "";//是否需要更新
    private String sLastVerName = "";
    private String sLastVerCode = "";
    private String sLastDownloadURL = "";
    private String sLastVerDescription = "";
    /**
     * Read again in the click listener, so a forced type still applies when the user presses
     * cancel.
     */
    private String sLastVerType = "";
    private AlertDialog dlgUpgrade = null;

    public UpgradeApp(Activity activityMain) {
        this.activityMain = activityMain;
        getCurrentVerionInfo();
    }

    public void doUpgradeApp() {
        JSONObject jsonData = null;
        // The body is built as text and then parsed; a version name with a quote makes parsing
        // fail, and jsonData is then sent as null.
        String sPostData = "{\"currentVersion\" : \"" + curVersionName + "\", " +
                "\"apkType\" : \"" + AppConstants.APP_TYPE + "\"" +
                "}";
        try {
            jsonData = new JSONObject(sPostData);
        } catch (JSONException je) {
        }
        HttpRequestThread httpUpgradeThread =
                new HttpRequestThread("http://203.0.113.1:80/upgradeAPK/CheckUpgrade", httpCallbackGetLastVersion, jsonData, activityMain.getApplicationContext());
        httpUpgradeThread.start();
    }

    protected void getCurrentVerionInfo(){
        PackageInfo packageInfo;
        try {
            // ---get the package info---
            packageInfo = activityMain.getPackageManager().getPackageInfo(activityMain.getPackageName(), 0);
            // If the package lookup fails, the defaults "0" and "0.0.0" stay and are sent to the
            // server.
            curVersionName = packageInfo.versionName;
            curVersionCode = "" + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    protected void showUpgradeDialog(String version, String strUpdateDescription, String versionUrl, String versionType) {
        // A dialog already on screen is left alone, so repeated callbacks never stack dialogs.
        if (dlgUpgrade == null || (!dlgUpgrade.isShowing())) {
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(activityMain);
            dlgUpgrade = dlgBuilder.create();
            View view = LayoutInflater.from(activityMain).inflate(R.layout.fragment_update_dialog, null, false);

            Button cancelBt = (Button) view.findViewById(R.id.bt_update_cancel);
            cancelBt.setOnClickListener(listener);
            Button btSubmit = (Button) view.findViewById(R.id.bt_update_do);
            btSubmit.setOnClickListener(listener);

            TextView tvVersionName = (TextView) view.findViewById(R.id.tv_version_num);
            tvVersionName.setText(version);
            TextView infoTv = (TextView) view.findViewById(R.id.tv_update_intro);
            infoTv.setText(strUpdateDescription);

            // The download URL rides on the button's tag and is read back in the click listener.
            btSubmit.setTag(versionUrl);

            // A matching version type shows the notice that the update is required.
            if (versionType.equals(AppConstants.APK_VERSION_TYPE)) {
                view.findViewById(R.id.tv_force_info).setVisibility(View.VISIBLE);
            }

            dlgUpgrade.setView(view, 0, 0, 0, 0);
            // Shows the dialog as a system alert window above other windows.
            dlgUpgrade.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            // Back and outside taps cannot close it; only the two buttons can.
            dlgUpgrade.setCancelable(false);
            dlgUpgrade.show();
        }
    }

    /***
     * 检查更新的回调
     */
    protected HttpRequestThread.HttpRequestCallback httpCallbackGetLastVersion = new HttpRequestThread.HttpRequestCallback() {

        @Override
        public void callbackSucceed(JSONObject jsonData) {
            try {
                // The "content" field is itself a JSON string, so it is parsed a second time.
                String sContent = jsonData.getString("content");
                JSONObject jsonContent = new JSONObject(sContent);
                sNeedUpgrade = jsonContent.get("isUpdateNeeded").toString();
                sLastDownloadURL = jsonContent.get("versionUrl").toString();
                sLastVerName = jsonContent.get("version").toString();
                sLastVerCode = jsonContent.get("versionIndex").toString();
                sLastVerDescription = jsonContent.get("updateDescription").toString();
                sLastVerType = jsonContent.get("versionType").toString();

                if(!sNeedUpgrade.equals("0")) {
                    // Dots are removed and the rest is compared as integers; versionIndex "1.2.3"
                    // gives 123, which beats an installed versionCode of 45, so the dialog shows.
                    if(Integer.valueOf(sLastVerCode.replace(".", "")) > Integer.parseInt( curVersionCode.replace(".", "")) ) {
                        showUpgradeDialog(sLastVerName, sLastVerDescription, sLastDownloadURL, sLastVerType);
                    }
                }
            } catch (JSONException je) {
                // A missing field stops processing here, and no dialog is shown.
                je.getMessage();
            }
        }

        @Override
        public void callbackFailed() {
        }

    };

    /***
     * 更新对话框的按钮点击
     */
    protected View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_update_cancel:
                    // For a forced update, cancelling also closes the activity, so the old version
                    // cannot be used.
                    if (sLastVerType.equals(AppConstants.APK_VERSION_TYPE)) {
                        activityMain.finish();
                    }
                    dlgUpgrade.dismiss();
                    break;
                case R.id.bt_update_do:
                    // The download goes on in the service after the activity finishes.
                    dlgUpgrade.dismiss();
                    Intent itUpgradeService = new Intent(activityMain, UpgradeService.class);
                    itUpgradeService.putExtra("downloadUrl", v.getTag().toString());
                    activityMain.startService(itUpgradeService);
                    activityMain.finish();
                    break;
                default:
                    break;
            }
        }
    };
}
