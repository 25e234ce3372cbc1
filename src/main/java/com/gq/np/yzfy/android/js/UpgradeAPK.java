/*
 * JavaScript bridge for app updates. upgradeMethod parses a version record from the page. When an
 * update is flagged and the offered version code is higher than the installed one, it shows a
 * dialog on the UI thread. Both dialog buttons share one listener. Update starts UpgradeService
 * with the URL stored on the button and finishes MainActivity. Cancel closes the dialog, and for
 * the forced type it also finishes the activity. getJsonInfo reports the installed version name
 * and app type. The context is cast to MainActivity.
 */
package com.gq.np.yzfy.android.js;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.TextView;

import com.gq.np.yzfy.android.R;
import com.gq.np.yzfy.android.base.AppConstants;
import com.gq.np.yzfy.android.ui.main.MainActivity;
import com.gq.np.yzfy.android.upgrade.UpgradeService;

import org.json.JSONObject;

public class UpgradeAPK {

	public final static String TAG = UpgradeAPK.class.getSimpleName();

	private static final String VERSION_INDEX = "versionIndex";
	private static final String IS_UPDATE_NEEDED = "isUpdateNeeded";
	private static final String UPDATE_DESCRIPTION = "updateDescription";
	private static final String VERSION = "version";
	private static final String VERSION_URL = "versionUrl";
	private static final String VERSION_TYPE = "versionType";
	private String versionCode;
	private String version;
	private String strUpdateDescription;
	private String versionUrl;
	private String isUpdateNeeded;
	private String versionType;

	private Context mContext;
	private AlertDialog dialog;

	public UpgradeAPK(Context context) {
		this.mContext = context;
	}

	@JavascriptInterface
	public void upgradeMethod(String dataJson) {
		if (null != dataJson && !dataJson.equals("")) {
			// Unwraps JSON that arrives quoted and escaped. A quote before the opening brace and
			// after the closing brace is dropped, each backslash-quote becomes a quote, and four
			// backslashes become one, so a quoted object with escaped inner quotes ends up as
			// plain JSON.
			String json = dataJson.replace("\"{", "{").replace("}\"", "}").replace("\\\"", "\"")
					.replace("\\\\\\\\", "\\");
			try {
				JSONObject mJson = new JSONObject(json);
				versionCode = mJson.optString(VERSION_INDEX);
				isUpdateNeeded = mJson.optString(IS_UPDATE_NEEDED);
				strUpdateDescription = mJson.optString(UPDATE_DESCRIPTION);
				version = mJson.optString(VERSION);
				versionUrl = mJson.optString(VERSION_URL);
				versionType = mJson.optString(VERSION_TYPE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An isUpdateNeeded of 0 means no update; any other value, including an empty string
			// from a missing key, goes on to the version check.
			if (!isUpdateNeeded.equals("0")) {
				// versionIndex is compared as an integer with the installed versionCode: 12
				// against 10 shows the dialog, and 10 against 10 does not.
				if (Integer.valueOf(versionCode) > getVersionCode(mContext)) {
					// 页面在WebView的后台线程调用，对话框要在主线程创建
					((MainActivity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDialog(version, strUpdateDescription,versionUrl,versionType);
						}
					});
				}
			}
		}
	}

	//版本信息
	@JavascriptInterface
	public String getJsonInfo() {
		// Holds currentVersion, the installed version name, and apkType from AppConstants, and is
		// returned to the page as text.
		JSONObject json = new JSONObject();
		try {
			json.put("currentVersion", getVersionName(mContext));
			json.put("apkType", AppConstants.APP_TYPE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public void showDialog(String version, String strUpdateDescription
			, String versionUrl,String versionType) {
		// While a dialog is already showing, no new one is built, so repeated page calls do not
		// stack dialogs.
		if (dialog == null || !dialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			dialog = builder.create();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View v = inflater.inflate(R.layout.fragment_update_dialog, null,
					false);

			Button btUpdateCan = (Button) v
					.findViewById(R.id.bt_update_cancel);
			btUpdateCan.setOnClickListener(listener);
			Button btUpdateDo = (Button) v.findViewById(R.id.bt_update_do);
			btUpdateDo.setOnClickListener(listener);

			TextView tvCode = (TextView) v.findViewById(R.id.tv_version_num);
			tvCode.setText(version);
			TextView forceInfo = (TextView) v.findViewById(R.id.tv_force_info);
			TextView tvIntro = (TextView) v.findViewById(R.id.tv_update_intro);
			tvIntro.setText(strUpdateDescription);
			// The URL is kept as the update button's tag so the shared click listener can read it.
			btUpdateDo.setTag(versionUrl);
			if (versionType.equals(AppConstants.APK_VERSION_TYPE)) {
				forceInfo.setVisibility(View.VISIBLE);
			}
			dialog.setView(v, 0, 0, 0, 0);
			// TYPE_SYSTEM_ALERT puts the dialog in a system alert window, and because it is not
			// cancelable, Back cannot close it, so only the two buttons can.
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.bt_update_cancel:
					// For the forced version type, declining closes MainActivity as well as the
					// dialog.
					if (versionType.equals(AppConstants.APK_VERSION_TYPE)) {
						((MainActivity) mContext).finish();
					}
					dismiss();
					break;
				case R.id.bt_update_do:
					// The service receives the tag URL from showDialog as the downloadUrl extra,
					// and then the activity is finished.
					dismiss();
					Intent i = new Intent(mContext, UpgradeService.class);
					i.putExtra("downloadUrl", v.getTag().toString());
					mContext.startService(i);
					((MainActivity) mContext).finish();

					break;
				default:
					break;
			}
		}
	};

	private void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Gives 0 when the package lookup fails, so any positive offered version counts as newer.
	 */
	private int getVersionCode(Context ctx) {
		int version = 0;
		try {
			PackageManager manager = ctx.getPackageManager();
			PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
			version = info.versionCode;
		} catch (NameNotFoundException e) {
		}
		return version;
	}

	/**
	 * Falls back to Unknown when the package lookup fails.
	 */
	private String getVersionName(Context ctx) {
		String version = "Unknown";
		try {
			PackageManager manager = ctx.getPackageManager();
			PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
			version = info.versionName;
		} catch (NameNotFoundException e) {
		}
		return version;
	}

}
