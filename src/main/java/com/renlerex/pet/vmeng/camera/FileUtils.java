package com.renlerex.pet.vmeng.camera;

import android.os.Environment;

import com.renlerex.pet.vmeng.constant.Constant;

import java.io.File;

/**
 * The folders where the app keeps photo files that have been uploaded, and their clearing.
 * SDPATH is where PetFragment's camera writes its photos, SDPATH1 where the dog screens save
 * the scaled head photo (Constant.SDCARD_PATH_DIR).
 */
public class FileUtils {

	/** 拍照图片目录 **/
	public static String SDPATH = Environment.getExternalStorageDirectory().getPath() + "/mImage/";

	/** 头像图片目录 **/
	public static String SDPATH1 = Constant.SDCARD_PATH_DIR;

	/** 删除目录下的文件; 目录不存在时什么也不做 **/
	public static void deleteDir(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				file.delete();
			}
		}
	}
}
