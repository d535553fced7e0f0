package com.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import androidx.core.content.FileProvider;

import com.android.AppCc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class APKUtil {

	private static final String savePath = "/sdcard/Sphere/";

	private boolean interceptFlag = false;
	private String version;
	private String apkUrl;
	private Handler mHandler;
	private int progress;
	private Thread downLoadThread;
	private int percent;

	private static final String saveFileNameTemp = "/sdcard/Sphere/Sphere_latest_version.apk.temp";

	public APKUtil(String version, String downLoadUrl, Handler handler) {
		this.version = version;
		apkUrl = downLoadUrl;
		mHandler = handler;
	}

	public boolean sdCardExist() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				URL url = new URL(apkUrl);

				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdir();
				}

				File apkFileTemp = new File(saveFileNameTemp);

				apkFileTemp.createNewFile();

				FileOutputStream fos = new FileOutputStream(apkFileTemp);
				int count = 0;
				byte buf[] = new byte[480];

				do {
					int numRead = is.read(buf);
					count += numRead;
					progress = (int) (((float) count / length) * 100);
					percent = progress;
					mHandler.sendEmptyMessage(1);
					if (numRead <= 0) {
						apkFileTemp.renameTo(getSaveFile());
						mHandler.sendEmptyMessage(2);
						break;
					}
					fos.write(buf, 0, numRead);
					fos.flush();
				} while (!interceptFlag);

				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	public void intercept(boolean flag) {
		interceptFlag = flag;
	}

	public void downloadApk() {
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	public boolean installApk(Context context) {
		File apkfile = getSaveFile();
		if (!apkfile.exists()) {
			return false;
		}

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // Anroid 版本在 7.0 以上
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apkfile); // Android
																													// 7.0
																													// 以上的写法
			i.setDataAndType(imageUri, "application/vnd.android.package-archive");
		} else {
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		}
		AppCc.INSTANCE.startActivity(i);

		return true;
	}

	public File getSaveFile() {
		return new File(savePath + "container_" + version + ".apk");
	}

	public int getProgress() {
		return progress;
	}

	public int getPercent() {
		return percent;
	}
}
