package com.renlerex.pet.vmeng.camera;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder of the photos picked from the album for the upload strip. Only its static list
 * {@link #bitmap} is used (by PetFragment); it is not a screen.
 */
public class PhotoAlbumActivity {

	/** 从相册选中的图片 **/
	public static List<Bitmap> bitmap = new ArrayList<Bitmap>();
}
