/*
 * Process-wide helper reached through a lazily made singleton: it checks connectivity, reads and
 * writes typed values in one private preferences file, scales bitmaps, makes unique JPEG file
 * names and writes JPEGs to disk.
 */
package com.renlerex.pet.vmeng.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by every screen (singleton): the network check, the app's preferences (one
 * SharedPreferences file "vmeng"), bitmap scaling and saving photos to external storage.
 */
public class CommonApi {

	/** 偏好设置文件名 **/
	private static final String PREFERENCES_NAME = "vmeng";

	private static CommonApi instance;

	/** 上一次生成的文件名时间(毫秒), 保证文件名不重复 **/
	private long lastFileTime = 0;

	private CommonApi() {
	}

	/**
	 * synchronized so that two threads asking at the same moment still share one instance.
	 */
	public static synchronized CommonApi getInstance() {
		if (instance == null) {
			instance = new CommonApi();
		}
		return instance;
	}

	/** 判断当前是否有可用的网络连接 **/
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which counts as unavailable.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public boolean getBooleanSharePreferenceContent(Context context, String key) {
		// Missing keys read as false, 0 and "" in these getters, so an unset value cannot be told
		// apart from a stored default.
		return getPreferences(context).getBoolean(key, false);
	}

	public void setBooleanSharePreferenceContent(Context context, String key, boolean value) {
		// commit writes synchronously before returning; the boolean it returns is not looked at.
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public int getIntSharePreferenceContent(Context context, String key) {
		return getPreferences(context).getInt(key, 0);
	}

	public void setIntSharePreferenceContent(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public String getStringSharePreferenceContent(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	public void setStringSharePreferenceContent(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	/** 把图片缩放到指定的宽高 **/
	public Bitmap zoomBitmap(Bitmap bitmap, double newWidth, double newHeight) {
		float width = bitmap.getWidth();
		float height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Each scale factor is target over source on its axis, e.g. 400x300 to 200x150 gives 0.5
		// and 0.5; createBitmap applies it with filtering.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
	}

	/** 以当前时间生成不重复的图片文件名, 如 20150101120000123.jpg **/
	public synchronized String onCreateFileName() {
		// Moving each time past the previous one keeps names unique within this instance even for
		// calls in the same millisecond, e.g. two calls at ...123 ms give ...123.jpg and
		// ...124.jpg; a clock set back still counts up.
		long time = Math.max(System.currentTimeMillis(), lastFileTime + 1);
		lastFileTime = time;
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
		return format.format(new Date(time)) + ".jpg";
	}

	/**
	 * 把图片以JPEG保存到dir目录下的name文件
	 * @return 保存的文件路径, 失败时返回""
	 */
	public String savePhoto2SDCard(String dir, String name, Bitmap bitmap) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File file = new File(folder, name);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// A false from compress or any exception gives "", so callers test for the empty
			// string instead of catching.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				return "";
			}
			out.flush();
			return file.getPath();
		} catch (Exception e) {
			return "";
		} finally {
			// The stream is closed on every path, and a failure to close is dropped so it cannot
			// replace the returned value.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
