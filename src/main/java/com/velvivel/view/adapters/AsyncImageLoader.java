package com.velvivel.view.adapters;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads advert images off the main thread and keeps them.
 */
public class AsyncImageLoader {

	/** The images loaded so far, by path or URL; used on the main thread only. */
	private HashMap<String, Drawable> imageCache = new HashMap<String, Drawable>();

	private Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * Answers the image when it is already loaded; else returns null, loads it (a local file path
	 * or a URL) on a thread of its own and hands it to the callback on the main thread.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		if (imageCache.containsKey(imageUrl)) {
			return imageCache.get(imageUrl);
		}
		new Thread() {
			public void run() {
				final Drawable drawable = loadImage(imageUrl);
				if (drawable == null) {
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						imageCache.put(imageUrl, drawable);
						callback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	private static Drawable loadImage(String imageUrl) {
		if (imageUrl.startsWith("/")) {
			return Drawable.createFromPath(imageUrl);
		}
		try {
			InputStream is = new URL(imageUrl).openStream();
			Drawable drawable = Drawable.createFromStream(is, imageUrl);
			is.close();
			return drawable;
		} catch (Exception e) {
			Log.e("AsyncImageLoader", e.toString());
			return null;
		}
	}
}
