package com.renlerex.pet.vmeng.constant;

import android.os.Environment;

/**
 * The app's addresses and folders. The server addresses come from the system property
 * vmeng.server (vmeng.wx.server for WeChat OAuth); the fixed addresses apply only when it is unset.
 */
public final class Constant {

	/** 应用服务器地址(末尾不带/) **/
	public static final String SERVER_URL = System.getProperty("vmeng.server", "http://203.0.113.10:8099");

	/** 图片服务器地址(末尾不带/) **/
	public static final String IMAGE_URL = System.getProperty("vmeng.server", "http://203.0.113.1:8099");

	/** 微信OAuth接口地址 **/
	public static final String WX_API_URL = System.getProperty("vmeng.wx.server", "https://api.weixin.qq.com");

	/** 保存图片的目录(以/结尾) **/
	public static final String SDCARD_PATH_DIR = Environment.getExternalStorageDirectory().getPath() + "/vmeng/";

	private Constant() {
	}
}
