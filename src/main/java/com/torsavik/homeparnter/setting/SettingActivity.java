/*
 * Settings screen: it opens the account-safety and emergency-contact screens through
 * LoginInterceptor, opens the about page, signs the user out by clearing the stored profile keys,
 * and runs an in-app update. The update path starts in checkNewVersion, whose server reply posts
 * message 3 to mhandler to show the new-version dialog. A DownloadApkThread then writes the
 * package to external storage while posting messages 4, 5 and 6, and installApk finally installs
 * it only if its package name and signatures match the running app. The version fields and the
 * progress counters are shared between the download thread and the handler, so each is written
 * before the message that reads it is sent.
 */
package com.torsavik.homeparnter.setting;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.main.MainActivity;
import com.torsavik.homeparnter.utils.Constants;
import com.torsavik.homeparnter.utils.ExitApplication;
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.utils.LoginInterceptor;
import com.torsavik.homeparnter.utils.PhoneInfoUtils;
import com.torsavik.homeparnter.utils.ServerPath;
import com.torsavik.homeparnter.utils.ServerRequest;
import com.torsavik.homeparnter.utils.StringUtils;
import com.torsavik.homeparnter.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置界面
 */

public class SettingActivity extends AppCompatActivity{
	/**
	 * Created in onCreate and shared by the version check and the download-count report.
	 */
	private RequestQueue requestQueue;
	private Context context;
	private SharedPreferences sharedPreferences;
	/**
	 * Read once in onCreate with "" as the default for a missing key; initView treats that value
	 * as signed out.
	 */
	private String userId;
	private TextView exitView ;
	private TextView curVersionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.title_back);
		actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
		requestQueue = Volley.newRequestQueue(this);
		context = this;
		// Preferences must be loaded before initView, which reads userId to decide whether the
		// sign-out row is visible.
		sharedPreferences = getSharedPreferences(getPackageName(),MODE_PRIVATE);
		userId = sharedPreferences.getString(LocalInfo.USER_ID, "");
		// Order matters: initView and bindClick use exitView and curVersionView, which bindView
		// looks up first.
		setTitle();
		bindView();
		initView();
		bindClick();
		// Adds this screen to the ExitApplication registry, the same registry the sign-out handler
		// empties with removeAllActivity.
		ExitApplication.getInstance().addActivity(this);

	}

	/**
	 * 设置标题
	 */
	private void setTitle() {
		TextView titleView = (TextView) findViewById(R.id.title_back);
		titleView.setText(R.string.setting);
		findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//返回上个Activity
				finish();
			}
		});
	}

	/**
	 * 绑定控件
	 */
	private void bindView() {
		exitView = (TextView) findViewById(R.id.setting_exit);
		curVersionView = (TextView) findViewById(R.id.setting_version_cur);
	}

	/**
	 * 初始化数据
	 */
	private void initView() {
		// The sign-out row is shown only when a user id is stored.
		if("".equals(userId)){
			exitView.setVisibility(View.GONE);
		}else{
			exitView.setVisibility(View.VISIBLE);
		}
		// The version label is the app version name from PhoneInfoUtils with a "V" prefix.
		curVersionView.setText("当前版本：V"+PhoneInfoUtils.getAppVersionName(context));
	}

	/**
	 * 绑定点击事件
	 */
	private void bindClick() {
		findViewById(R.id.setting_safe).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bun = new Bundle();
				String target = "com.torsavik.homeparnter.setting.UserSafeActivity";
				// The safety and contact screens are named by class string and passed with an
				// empty extras bundle to LoginInterceptor instead of being started directly.
				LoginInterceptor.interceptor(context,target,bun);
			}
		});
		findViewById(R.id.setting_contact).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bun = new Bundle();
				String target = "com.torsavik.homeparnter.setting.DangerContactActivity";
				LoginInterceptor.interceptor(context,target,bun);
			}
		});
		findViewById(R.id.setting_version).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkNewVersion();
			}
		});
		findViewById(R.id.setting_about).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,AboutUsActivity.class);
				startActivity(intent);
			}
		});
		exitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Signing out empties the activity registry, removes every stored profile key
				// including the password, then starts MainActivity and finishes this screen;
				// commit writes synchronously, so the keys are gone before MainActivity starts.
				ExitApplication.getInstance().removeAllActivity();
				//清除用户信息
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.remove(LocalInfo.USER_ID);
				editor.remove(LocalInfo.USER_NAME);
				editor.remove(LocalInfo.USER_AGE);
				editor.remove(LocalInfo.USER_REAL_NAME);
				editor.remove(LocalInfo.USER_PWD);
				editor.remove(LocalInfo.USER_TYPE);
				editor.remove(LocalInfo.USER_TYPE_NAME);
				editor.remove(LocalInfo.USER_STATUS);
				editor.remove(LocalInfo.USER_STATUS_NAME);
				editor.remove(LocalInfo.USER_PHONE);
				editor.remove(LocalInfo.USER_INVITE_CODE);
				editor.remove(LocalInfo.USER_IMAGE);
				editor.remove(LocalInfo.USER_SEX);
				editor.commit();
				//跳转到主界面
				Intent intent = new Intent(context,MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * The three version fields are filled by the version-check callback and read later by the
	 * handler, the download thread, installApk and updateVersionCount; newVersionName builds both
	 * the download URL and the saved file name.
	 */
	private String newVersionName = "";
	private String newVersionLog = "";
	private String newVersionCode = "";
	/**
	 * Sends the current version code, type "1" and the app code; on success it stores the server's
	 * version name, change log (passed through StringUtils.trunBack) and version code, then posts
	 * message 3. The failure callback does nothing.
	 */
	private void checkNewVersion() {
		//检查版本更新
		Map<String,String> map = new HashMap<>();
		map.put("vcode", PhoneInfoUtils.getVersionCode(context));
		map.put("type","1");
		map.put("code", Constants.APK_NAME);
		ServerRequest.requestForMap(context, ServerPath.URL_CHECK_VERSION, map, requestQueue, new ServerRequest.RequestReturnMapSuccess() {
			@Override
			public void onResultSuccess(Map<String, String> resultMap) {
				newVersionName = resultMap.get("vmVerName");
				newVersionLog = StringUtils.trunBack(resultMap.get("vmLog"));
				newVersionCode = resultMap.get("vmVerCode");
				// The fields are set before the message is sent because case 3 reads
				// newVersionName and newVersionLog.
				mhandler.sendEmptyMessage(3);
			}
		}, new ServerRequest.RequestReturnFail() {
			@Override
			public void onResultFail(String errcode, String errmsg) {

			}
		});
	}
	/**
	 * progress and appLength are written by the download thread and read by the handler on
	 * messages 4 and 5; the download loop continues only while cancelUpdate is false.
	 */
	private ProgressDialog progressDialog;
	private int progress = 0;
	private int appLength = 0;
	private String mSavePath;
	private boolean cancelUpdate = false;
	/**
	 * Runs the download off the main thread and reports to mhandler: 4 once the length is known, 5
	 * after each read, and 6 at end of stream.
	 */
	class DownloadApkThread extends Thread{
		@Override
		public void run() {
			try{
				// If external storage is not mounted, run ends without posting anything, so no
				// progress dialog appears.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					String sdpath = Environment.getExternalStorageDirectory() + "/";
					// mSavePath is a directory under the external storage root named after the APK
					// code; the file inside it uses a fixed prefix, the version name and ".apk",
					// the same name installApk rebuilds.
					mSavePath = sdpath+Constants.APK_NAME;
					// Download URL is ServerPath.PATH + APK_NAME + version name + ".apk".
					URL url = new URL(ServerPath.PATH+Constants.APK_NAME+newVersionName+".apk");
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestProperty("contentType", "utf-8");
					InputStream is = conn.getInputStream();
					if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
						// The content length is sent to the handler; for example, 5,242,880 bytes
						// gives a progress maximum of 5120 kb.
						appLength = conn.getContentLength();
						mhandler.sendEmptyMessage(4);
						File file = new File(mSavePath);
						if (!file.exists()) {
							file.mkdir();
						}
						File apkfile = new File(mSavePath,"同乡客"+newVersionName+".apk");
						FileOutputStream fos = new FileOutputStream(apkfile);
						int count = 0;
						byte buf[] = new byte[1024*8];
						progress = 0;
						// Each read of at most 8192 bytes adds to count and posts message 5 before
						// the end check; read returns -1 at end of stream, which posts message 6
						// and leaves the loop. For example, 20,000 bytes can arrive as 8192, 8192
						// and 3616.
						do {
							int numread = is.read(buf);
							count += numread;
							progress = count;
							//更新进度
							mhandler.sendEmptyMessage(5);
							if (numread <= 0) {
								//下载完成通知安装
								mhandler.sendEmptyMessage(6);
								break;
							}
							fos.write(buf, 0, numread);
						}while (!cancelUpdate);
						fos.close();
						is.close();
					}else{
						ToastUtils.toastShowShort(context,"下载失败");
					}
				}
			} catch (MalformedURLException e) {
				Log.e("update",e.toString());
			} catch (IOException e) {
				Log.e("update",e.toString());
			}catch (Exception e){
				Log.e("update",e.toString());
			}
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode){
			case 1:
				for(int i=0;i<permissions.length;i++){
					switch (permissions[i]){
						case Manifest.permission.WRITE_EXTERNAL_STORAGE:
							// On denial the update dialog stays open so the user can try again.
							if(grantResults[i]==PackageManager.PERMISSION_GRANTED){
								new SettingActivity.DownloadApkThread().start();
								downAlertDialog.dismiss();
							}else if(grantResults[i]==PackageManager.PERMISSION_DENIED){
								ToastUtils.toastShowShort(context,"应用没有读写权限，请授权");
							}else{
								ToastUtils.toastShowShort(context,"应用没有读写权限，请授权");
							}
							break;
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Dialog units are kilobytes: the maximum is the byte length divided by 1024, and case 5
	 * divides progress the same way.
	 */
	private void showDownloadingDialog(int appLength) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(getString(R.string.download));
		progressDialog.setMax(appLength/1024);
		progressDialog.setIndeterminate(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(progressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgressNumberFormat("%1d kb/%2d kb");
		// 已离开设置界面时不再弹出，下载照常进行
		if (!isFinishing()) {
			progressDialog.show();
		}
	}
	/**
	 * Built on message 3 and dismissed once the download starts.
	 */
	private AlertDialog downAlertDialog;
	/**
	 * The Handler is created during field initialisation, so it binds to the main thread's Looper
	 * and runs all dialog work there. Codes: 3 shows the offer, 4 creates the progress dialog, 5
	 * advances it, 6 finishes.
	 */
	private Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 3:
					//下载最新版本
					View view = LayoutInflater.from(context).inflate(R.layout.version_update,null);
					TextView titleView = (TextView) view.findViewById(R.id.version_title);
					titleView.setText("发现新版本："+newVersionName);
					TextView logView = (TextView) view.findViewById(R.id.version_log);
					logView.setText(newVersionLog);
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setView(view);
					downAlertDialog = builder.create();
					if (!isFinishing()) {
						downAlertDialog.show();
					}
					view.findViewById(R.id.version_update).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Without write permission, the download waits for
							// onRequestPermissionsResult with code 1; otherwise it starts at once.
							if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
								ActivityCompat.requestPermissions(SettingActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
								ActivityCompat.shouldShowRequestPermissionRationale(SettingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
							} else {
								new SettingActivity.DownloadApkThread().start();
								downAlertDialog.dismiss();
							}
						}
					});
					break;
				case 4:
					showDownloadingDialog(appLength);
					break;
				case 5:
					progressDialog.setProgress(progress/1024);
					break;
				case 6:
					// After the download: close the progress dialog, report the download count,
					// then offer installation.
					progressDialog.dismiss();
					//更新下载次数
					updateVersionCount();
					//弹出安装对话框
					installApk();
					break;
			}
		}
	};
	/**
	 * Rebuilds the saved path from mSavePath and newVersionName; a missing file does nothing, and
	 * a package that fails the signature check is deleted and reported as a failed download.
	 */
	private void installApk() {
		File apkfile = new File(mSavePath,"同乡客"+newVersionName+".apk");
		if(apkfile.exists()){
			if (!hasMatchingSignature(apkfile)) {
				apkfile.delete();
				ToastUtils.toastShowShort(context,"下载失败");
				return;
			}
			// From Android 7 on, file URIs cannot be shared with other apps, so a FileProvider
			// content URI with a read grant is used; the authority string must match the provider
			// declared for the app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Uri apkUri = FileProvider.getUriForFile(context, "com.torsavik.homeparnter.fileprovider", apkfile);
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				install.setDataAndType(apkUri , "application/vnd.android.package-archive");
				startActivity(install);
			}else {
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
				install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(install);
			}
		}
	}

	/**
	 * 校验安装包的包名与签名是否与当前应用一致
	 */
	private boolean hasMatchingSignature(File apkfile) {
		// Returns false if the archive cannot be parsed, carries no signatures, or has a different
		// package name; otherwise the signature arrays of the archive and the installed app must
		// be equal element by element, in the same order.
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 更新版本下载次数
	 */
	private void updateVersionCount() {
		// Reports the new version code with type "1" and the app code to the count URL; both
		// callbacks ignore the result.
		Map<String,String> map = new HashMap<>();
		map.put("vcode",newVersionCode);
		map.put("type","1");
		map.put("code",Constants.APK_NAME);
		ServerRequest.requestForMap(context, ServerPath.URL_VERSION_COUNT, map, requestQueue, new ServerRequest.RequestReturnMapSuccess() {
			@Override
			public void onResultSuccess(Map<String, String> resultMap) {

			}
		}, new ServerRequest.RequestReturnFail() {
			@Override
			public void onResultFail(String errcode, String errmsg) {

			}
		});
	}
}
