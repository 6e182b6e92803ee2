package com.renlerex.pet.vmeng.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Reads a photo file as a bitmap scaled down for display (its longer side at most about 800 px).
 */
public class Bimp {

	/** 图片长边的最大像素 **/
	private static final int MAX_SIDE = 800;

	/** 按比例缩小读取图片, 失败时返回null **/
	public static Bitmap getimage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int side = Math.max(options.outWidth, options.outHeight);
		if (side <= 0) {
			return null;
		}
		int sampleSize = 1;
		while (side / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
