package com.velvivel.utils;

import android.graphics.Bitmap;

/**
 * Helper class cut Bitmap.
 * 
 */
public class Cropper {

	/**
	 * Auto cut Bitmap from all of byte.
	 * 
	 * @param bytes
	 * @param thumbnailWidth
	 * @param thumbnailHeight
	 * @return
	 */
	public static Bitmap createBitmap(byte[] bytes, int thumbnailWidth,
			int thumbnailHeight) {
		// The result is exactly the requested size, centre-cropped, unless the image is smaller on
		// both sides.
		return ImageUtil.decodeBytes(bytes, thumbnailWidth, thumbnailHeight);
	}

}
