package com.velvivel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image utility.
 */
public class ImageUtil {
	/** Tag for logging. */
	private static final String TAG = "ImageUtil";

	/**
	 * Decode bytes and make Bitmap object.<br>
	 * 
	 * @param bytes
	 *            This is a data type of byte.
	 * @param thumbnailWidth
	 *            This is the Value of the desired width if you can set the
	 *            width values.
	 * @param thumbnailHeight
	 *            This is the Value of the desired height if you can set the
	 *            height values.
	 * @return Bitmap
	 */
	public static Bitmap decodeBytes(byte[] bytes, int thumbnailWidth,
			int thumbnailHeight) {
		// Returns a bitmap of exactly thumbnailWidth x thumbnailHeight, filled by the scaled image
		// and centre-cropped. Returns null if decoding fails or memory runs out.
		try {
			// Get Image Information.
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(bis, null, options);
			bis.close();

			// Both sides must be strictly larger than the image. If only one is, the image is
			// still scaled and cropped.
			if (thumbnailWidth > options.outWidth
					&& thumbnailHeight > options.outHeight) {
				// If the desired size is larger than the actual size of the
				// image.
				return decodeUnchanged(bytes);
			}

			// Size adjustment rendering.
			float widthRatio = (float) options.outWidth
					/ (float) thumbnailWidth;
			float heightRatio = (float) options.outHeight
					/ (float) thumbnailHeight;
			float ratio;
			// The smaller ratio picks the side that fits the target exactly. The other side
			// overflows and is cropped. For 800x600 into 100x100 the ratios are 8 and 6, so the
			// height fits.
			if (widthRatio < heightRatio) {
				// If the width has a great deal like the widthRatio is used.
				ratio = widthRatio;
			} else {
				// Otherwise, but uses the heightRatio.
				ratio = heightRatio;
			}

			// Set the probable size of the image.
			int sample = 1;
			// Gives the largest power of two below ratio. For ratio 6 the loop reaches 8, which is
			// halved to 4, so 800x600 decodes as 200x150, still no smaller than the target. A
			// ratio of 1 or less gives 0, which BitmapFactory treats as 1.
			while (sample < ratio) {
				sample = 2 * sample;
			}
			sample = sample / 2;

			// Set the Boundaries Extraction Pumping.
			bis = new ByteArrayInputStream(bytes);
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;

			// In accordance with set Options, Pumping.
			Bitmap bmImg = BitmapFactory.decodeStream(bis, null, options);
			if (bmImg == null) {
				return null;
			}
			bis.close();

			int saveWidth;
			int saveHeight;
			if (widthRatio < heightRatio) {
				saveWidth = thumbnailWidth;
				// outWidth and outHeight now hold the sampled size. Integer division truncates,
				// hence the floor of 1. For 200x150 into 100x100, height is 100 and width is
				// 100*200/150 = 133.
				saveHeight = saveWidth * options.outHeight / options.outWidth;
				if (saveHeight < 1) {
					saveHeight = 1;
				}
			} else {
				saveHeight = thumbnailHeight;
				saveWidth = saveHeight * options.outWidth / options.outHeight;
				if (saveWidth < 1) {
					saveWidth = 1;
				}
			}

			// Scale the image keeping its aspect ratio.
			Bitmap dstImg = Bitmap.createScaledBitmap(bmImg, saveWidth,
					saveHeight, true);
			if (dstImg == null) {
				return null;
			}
			// At the decoded size the scaled image is the decoded one, which is drawn below.
			if (dstImg != bmImg) {
				bmImg.recycle();
			}

			Bitmap result = Bitmap.createBitmap(thumbnailWidth,
					thumbnailHeight, Bitmap.Config.ARGB_8888);
			Canvas cvImg = new Canvas(result);

			// Crop the center of the scaled image.
			Rect srcRect;
			Rect dstRect;
			int x, y;
			if (widthRatio < heightRatio) {
				x = 0;
				// Centres the crop on the overflowing side. A width of 133 into 100 gives x = 16.
				y = (saveHeight - thumbnailHeight) / 2;
			} else {
				x = (saveWidth - thumbnailWidth) / 2;
				y = 0;
			}
			srcRect = new Rect(x, y, x + thumbnailWidth, y + thumbnailHeight);
			dstRect = new Rect(0, 0, thumbnailWidth, thumbnailHeight);
			cvImg.drawBitmap(dstImg, srcRect, dstRect, new Paint(
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

			dstImg.recycle();

			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			DebugLogger.e(TAG, "OutOfMemoryError");
		}
		return null;
	}

	/**
	 * Make the Bitmap data of the imitation (image data of [size of the] the
	 * real).
	 * 
	 * @param bytes
	 *            This is a data type of byte.
	 * @return Bitmap
	 */
	public static Bitmap decodeUnchanged(byte[] bytes) {
		Bitmap bitmap = null;
		try {
			// Get Image Information.
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			bitmap = BitmapFactory.decodeStream(bis);
			bis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Make a Bitmap from File select.
	 * 
	 * @param filepath
	 *            File path and name.
	 * @return Bitmap
	 */
	public static Bitmap decode(String filepath) {
		Bitmap bitmap = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(filepath);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			DebugLogger.e(TAG, "FileNotFoundException");
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			DebugLogger.e(TAG, "OutOfMemoryError");
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					DebugLogger.w(TAG, "IOException" + " - " + filepath);
				}
			}
		}
		return bitmap;
	}

	/**
	 * It is compressed Bitmap data selected from file name and the path. It is
	 * saved in the file select.
	 * 
	 * @param filepath
	 *            File path and name.
	 * @param bitmap
	 * @param compressFormat
	 * @param quality
	 *            between 0 and 100.
	 * @return boolean.
	 */
	public static boolean compress(String filepath, Bitmap bitmap,
			Bitmap.CompressFormat compressFormat, int quality) {
		boolean success = false;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filepath);
			success = bitmap.compress(compressFormat, quality, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					DebugLogger.w(TAG, "IOException" + " - " + filepath);
				}
			}
		}
		return success;
	}

	/**
	 * Goes through the shared URL cache, so repeated calls with the same src return the same
	 * Bitmap instance.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		Log.d("ui", "try getBitmapFromURL: url=" + src);
		return CacheManager.getBitmapCacheFromURL(src);
	}
	
}
