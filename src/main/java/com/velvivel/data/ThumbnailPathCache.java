/*
 * Maps image URLs to local file paths in a static map, asking ThumbnailDownloadWorker for paths
 * not yet in it; a path is returned only when its file exists.
 */
package com.velvivel.data;

import android.text.TextUtils;

import com.velvivel.model.ThumbnailDownloadWorker;

import java.io.File;
import java.util.HashMap;

public class ThumbnailPathCache
{
	/**
	 * Null until the first putPath, and reset to null by clear.
	 */
	public static HashMap<String, String> thumbnails;

	/**
	 * 画像URLによるローカル画像ファイルパスの取得
	 * 
	 * @param url
	 * @return
	 */
	public static String getPath(String url)
	{
		if (!TextUtils.isEmpty(url))
		{
			String cached = null;
			if (thumbnails != null && !thumbnails.isEmpty())
			{
				cached = thumbnails.get(url);
			}

			boolean bWillPutPath = false;
			// Only a path learned from the worker gets stored; a mapped path whose file is gone
			// returns null but stays in the map.
			if (TextUtils.isEmpty(cached))
			{
				cached = ThumbnailDownloadWorker.getSingleton().getThumbnailPath(url);
				bWillPutPath = true;
			}

			File file = new File(cached);
			if (file.exists())
			{
				if (bWillPutPath)
				{
					putPath(url, cached);
				}

				return cached;
			}
		}

		return null;
	}


	/**
	 * 画像Urlによるパス格納
	 * 
	 * @param url
	 * @param path
	 */
	public static void putPath(String url, String path)
	{
		if (thumbnails == null)
		{
			thumbnails = new HashMap<String, String>();
		}
		thumbnails.put(url, path);
	}

	public static void clear()
	{
		if (ThumbnailPathCache.thumbnails != null)
		{
			ThumbnailPathCache.thumbnails.clear();
			ThumbnailPathCache.thumbnails = null;
		}
	}
}
