/*
 * Downloads the update APK through the system DownloadManager and opens the installer when the
 * download completes. onStartCommand takes the URL from the "downloadUrl" extra, enqueues a
 * request that saves to the app's external downloads directory, and registers a completion
 * receiver. The receiver looks up the finished download's local file and starts a package install
 * view on it. onDestroy unregisters the receiver.
 */
package com.gq.np.yzfy.android.upgrade;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import com.gq.np.yzfy.android.base.AppConstants;

public class UpgradeService extends Service {

    /**
     * Set in initDownManager and used again by the receiver to look up the finished download.
     */
    DownloadManager oDownloadMannager = null;
    DownloadCompleteReceiver oCompleteReceiver = null;

    @SuppressLint("NewApi")
    private void initDownManager(String url) {
        try {
            oDownloadMannager = ( DownloadManager ) getSystemService(Context.DOWNLOAD_SERVICE);
        } catch (Exception ex) {

        }
        oCompleteReceiver = new DownloadCompleteReceiver();
        DownloadManager.Request oDownloadRequest = new DownloadManager.Request(Uri.parse(url));
        oDownloadRequest.setTitle(AppConstants.APK_FILE_NAME);
        oDownloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        //下载过程中在通知栏显示下载状态
        oDownloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        oDownloadRequest.setVisibleInDownloadsUi(true);
        try {
            // If the directory cannot be used, a toast is shown and the request is still enqueued
            // without this destination.
            oDownloadRequest.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, AppConstants.APK_FILE_NAME);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "文件路径无法被创建或找到", Toast.LENGTH_LONG).show();
        }

        //注册广播接受下载完成状态
        oDownloadMannager.enqueue(oDownloadRequest);
        // The receiver is registered after enqueueing and hears every download-complete broadcast.
        registerReceiver(oCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String apkUrl = intent.getStringExtra("downloadUrl");
        initDownManager(apkUrl);
        // If the process is killed, the same intent is delivered again and the download is
        // enqueued once more.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // The receiver exists only after onStartCommand has run, hence the check.
        if (oCompleteReceiver != null) {
            unregisterReceiver(oCompleteReceiver);
        }
        super.onDestroy();
    }

    //当下载完成时，开启新版本apk
    class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        @SuppressLint("NewApi")
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // The finished download's id defaults to 0 when the extra is missing.
                long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager.Query oDLQuery = new DownloadManager.Query();
                oDLQuery.setFilterById(completeDownloadId);
                Cursor oCursor = oDownloadMannager.query(oDLQuery);
                // The status is not checked; any row with a local file name goes to the installer.
                if (oCursor.moveToFirst()) {
                    String sFileName = oCursor.getString(oCursor.getColumnIndex("local_filename"));
                    if (sFileName != null) {
                        String sFileLocation = "file://" + sFileName;
                        installAPK(Uri.parse(sFileLocation));
                    }
                }
            }
        }

        private void installAPK(Uri urlAPK) {
            Intent intentInstall = new Intent();
            // Needed because the activity is started from the application context, outside any
            // activity task.
            intentInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentInstall.setAction(Intent.ACTION_VIEW);
            intentInstall.setDataAndType(urlAPK, "application/vnd.android.package-archive");
            getApplicationContext().startActivity(intentInstall);
        }
    }

}
