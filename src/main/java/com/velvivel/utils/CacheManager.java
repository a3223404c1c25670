/*
 * Keeps one process-wide map from URL string to Bitmap, filled on demand. getBitmapCacheFromURL
 * returns a stored bitmap, or downloads and decodes one through getBitmap and stores it only when
 * the result is non-null. Entries stay until Clear empties the map, and a failed URL is fetched
 * again on every call.
 */
package com.velvivel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class CacheManager {

	private static CacheManager instance = null;

	/**
	 * Keyed by the exact URL string, so two spellings of one address get separate entries.
	 */
	private HashMap<String, Bitmap> data = new HashMap<String, Bitmap>();

	public static CacheManager getSingleton() {
		if (instance == null) {
			instance = new CacheManager();
		}

		return instance;
	}

	public static void Clear() {
		CacheManager cacheManager = CacheManager.getSingleton();
		cacheManager.data.clear();
	}

	public static Bitmap getBitmapCacheFromURL(String url) {
		Bitmap ret = null;
		CacheManager cacheManager = CacheManager.getSingleton();

		if (cacheManager.data.get(url) != null) {
			ret = cacheManager.data.get(url);
		} else {
			Bitmap map = cacheManager.getBitmap(url);
			if (map == null) {
				ret = null;
			} else {
				cacheManager.data.put(url, map);
				ret = map;
			}
		}
		return ret;

	}

	// make a Bitmap from URL
	public Bitmap getBitmap(String urlstring) {
		Bitmap d = null;

		Log.d("ui", "getBitmap: url=" + urlstring);
		if (urlstring == null) {
			d = null;
		} else {
			try {
				URL url = new URL(urlstring);
				URLConnection conn = url.openConnection();
				// Only the connect step is limited to 5000 ms; no read timeout is set here.
				conn.setConnectTimeout(5000);
				conn.connect();
				BufferedInputStream bis = new BufferedInputStream(
						conn.getInputStream());
				// decodeStream yields null when the data is not a decodable image, which the
				// caller treats like a failed download.
				d = BitmapFactory.decodeStream(bis);
				bis.close();
				return d;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				Log.e("ui", "getBitmapFromURL: MalformedURLException error");
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("ui", "getBitmapFromURL: MalformedURLException");
			}
			Log.d("ui", "image is null for " + urlstring);
		}

		return d;

	}

}
