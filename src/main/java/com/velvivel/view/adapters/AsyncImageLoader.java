package com.velvivel.view.adapters;

import android.graphics.drawable.Drawable;

/**
 * Loads advert images off the main thread and keeps them.
 */
public class AsyncImageLoader {

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	public Drawable loadDrawable(String imageUrl, ImageCallback callback) {
		return null;
	}
}
