/*
 * Static entry points that forward API requests to worker singletons, attaching the headers from
 * HttpHeader.getProperty(), plus helpers that manage downloaded thumbnails. Most request methods
 * take a tag, JSON parameters, an optional cache file and a listener, and return whatever the
 * chosen worker's request or request_post returns. Thumbnail downloads and cancellations go to
 * ThumbnailDownloadWorker, keyed by URL. Cache cleanup empties the in-memory ThumbnailPathCache
 * map, then trims the on-disk thumbnail folder to its newest files, ordered by ModifiedDate.
 */
package com.velvivel.controller;

import android.os.Environment;
import android.text.TextUtils;

import com.velvivel.data.ThumbnailPathCache;
import com.velvivel.listener.IMoney8ListListener;
import com.velvivel.listener.IThumbnailListener;
import com.velvivel.model.AdvertListWorker;
import com.velvivel.model.ExchangeDayWorker;
import com.velvivel.model.Money8ListWorker;
import com.velvivel.model.ProductListWorker;
import com.velvivel.model.ResultWorker;
import com.velvivel.model.SentenceListWorker;
import com.velvivel.model.ThumbnailDownloadWorker;
import com.velvivel.model.UserWorker;
import com.velvivel.utils.DebugLogger;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONObject;

public class WorkAPIHelper
{
	/**
	 * Log tag used only when the trimming deleteFiles overload reports a deleted file.
	 */
	private static final String TAG = "WorkHelper";
	
	/**
	 * 画面リスト画像ダウンロードをキャンセルする処理
	 */
	public static void cancelScreenListDownload(String tag)
	{
		// Calls a static cancel on Money8ListWorker, so no worker instance is needed to cancel by
		// tag.
		Money8ListWorker.cancel(tag);
	}

	/**
	 * ＜CM1-URL設定＞
	 * 
	 * @param worker
	 * @param url
	 * @param Listener
	 * @return
	 */
	public static boolean requestDefault(Money8ListWorker worker, String url, IMoney8ListListener Listener)
	{
		// Unlike the other requests, this uses the worker the caller passes rather than a
		// singleton, and sends the URL with no parameters and no cache file.
		return worker.request(url, null, null, Listener, HttpHeader.getProperty());
	}

	
	/**
	 * 広告リスト情報を取得する処理
	 */
	public static boolean requestAdvertList(String tag, JSONObject params, File cache, IMoney8ListListener Listener)
	{
		return AdvertListWorker.getSingleton().request(tag, params, cache, Listener, HttpHeader.getProperty());
	}

	/**
	 * Money8ログイン
	 */
	public static boolean requestLogin(String tag, JSONObject params, File cache, IMoney8ListListener Listener)
	{
		// Login and requestUser make the identical POST call through UserWorker; only the method
		// names differ.
		return UserWorker.getSingleton().request_post(tag, params, cache, Listener, HttpHeader.getProperty());
	}

	/**
	 * ＜CM1-URLログインユーザ情報を設定＞
	 * 
	 * @param tag
	 * @param params
	 * @param cache
	 * @param Listener
	 * @return
	 */
	public static boolean requestUser(String tag, JSONObject params, File cache, IMoney8ListListener Listener)
	{
		return UserWorker.getSingleton().request_post(tag, params, cache, Listener, HttpHeader.getProperty());
	}
	
	public static boolean requestSendCode(String tag, JSONObject params, File cache, IMoney8ListListener Listener)
	{
		// This and most of the following ResultWorker calls use request_post, while
		// requestInitDisplay and requestImageUrl use request instead.
		return ResultWorker.getSingleton().request_post(tag, params, cache, Listener, HttpHeader.getProperty());
	}
	
	public static boolean requestCheckUser(String tag, JSONObject params, File cache, IMoney8ListListener Listener)
	{
		return ResultWorker.getSingleton().request_post(tag, params, cache, Listener, HttpHeader.getProperty());
	}
	
	public static boolean requestRegist(String tag, JSONObject params, File cache, IMoney8ListListener Listener)
	{
		return ResultWorker.getSingleton().request_post(tag, params, cache, Listener, HttpHeader.getProperty());
	}
	
	public static boolean requestInitDisplay(String tag, JSONObject params, File cache, IMoney8ListListener Listener)
	{
		return ResultWorker.getSingleton().request(tag, params, cache, Listener, HttpHeader.getProperty());
	}
	
	public static boolean requestImageUrl(String tag, JSONObject params, File cache, IMoney8ListListener Listener)
	{
		return ResultWorker.getSingleton().request(tag, params, cache, Listener, HttpHeader.getProperty());
	}
	
	public static boolean requestSetPoint(String tag, JSONObject params, File cache, IMoney8ListListener Listener)
	{
		return ResultWorker.getSingleton().request_post(tag, params, cache, Listener, HttpHeader.getProperty());
	}
	
	public static boolean requestSetUserInfo(String tag, JSONObject params, File cache, IMoney8ListListener Listener)
	{
		return ResultWorker.getSingleton().request_post(tag, params, cache, Listener, HttpHeader.getProperty());
	}
	
	public static boolean requestExchange(String tag, JSONObject params, File cache, IMoney8ListListener Listener)
	{
		return ResultWorker.getSingleton().request_post(tag, params, cache, Listener, HttpHeader.getProperty());
	}
	
	public static boolean requestProducts(String tag, JSONObject params, File cache, IMoney8ListListener Listener)
	{
		// Product and sentence lists each use their own worker and go through request, not
		// request_post.
		return ProductListWorker.getSingleton().request(tag, params, cache, Listener, HttpHeader.getProperty());
	}
	
	public static boolean requestSentenceList(String tag, JSONObject params, File cache, IMoney8ListListener Listener)
	{
		return SentenceListWorker.getSingleton().request(tag, params, cache, Listener, HttpHeader.getProperty());
	}
	
	/**
	 * ＜CM1-URLログインユーザ情報を設定＞
	 * 
	 * @param tag
	 * @param params
	 * @param cache
	 * @param Listener
	 * @return
	 */
	public static boolean requestSetUserCityInfo(String tag, JSONObject params, File cache, IMoney8ListListener Listener)
	{
		return ResultWorker.getSingleton().request_post(tag, params, cache, Listener, HttpHeader.getProperty());
	}
	
	public static boolean requestFeedback(String tag, JSONObject params, File cache, IMoney8ListListener Listener)
	{
		return ResultWorker.getSingleton().request_post(tag, params, cache, Listener, HttpHeader.getProperty());
	}
	
	public static boolean requestExchangeDay(String tag, JSONObject params, File cache, IMoney8ListListener Listener)
	{
		return ExchangeDayWorker.getSingleton().request_post(tag, params, cache, Listener, HttpHeader.getProperty());
	}
	
	public static boolean requestAddPointHistory(String tag, JSONObject params, File cache, IMoney8ListListener Listener)
	{
		return ResultWorker.getSingleton().request_post(tag, params, cache, Listener, HttpHeader.getProperty());
	}
	
	/**
	 * 画像ダウンロード処理
	 */
	public static boolean requestThumbnail(String url, int position, boolean crops, int cropWidth, int cropHeight, IThumbnailListener Listener)
	{
		// A null or empty URL returns false at once, so nothing is queued and the listener is
		// never handed to the worker.
		if (TextUtils.isEmpty(url))
			return false;

		return ThumbnailDownloadWorker.getSingleton().request(url, position, crops, cropWidth, cropHeight,
				Listener, null);
	}
	
	/**
	 * 画像ダウンロード処理
	 */
	public static boolean requestThumbnail(String url, int position, boolean crops, int cropWidth, int cropHeight, String path, IThumbnailListener Listener)
	{
		if (TextUtils.isEmpty(url))
			return false;

		// Same as the overload above, except that path is also passed through to the worker.
		return ThumbnailDownloadWorker.getSingleton().request(url, position, crops, cropWidth, cropHeight, path,
				Listener, null);
	}

	public static void cancelThumbnail(String url)
	{
		// Empty URLs are ignored, matching requestThumbnail, which never queues them.
		if (!TextUtils.isEmpty(url))
		{
			ThumbnailDownloadWorker.getSingleton().cancel(url);
		}
	}

	public static void cancelAllThumbnail()
	{
		ThumbnailDownloadWorker.getSingleton().cancelAll();
	}

	public static void deleteCache()
	{

		// Clears the URL-to-path map, then keeps only the MAX_THUMBNAIL_KEEP_COUNT most recently
		// modified entries in the thumbnail folder under external storage.
		ThumbnailPathCache.clear();
		deleteFiles(new File(Environment.getExternalStorageDirectory(),"/Android/data/com.velvivel/.nomedia/"), ThumbnailDownloadWorker.MAX_THUMBNAIL_KEEP_COUNT);
	}

	/**
	 * Deletes every file under directory, recursing into subdirectories; the directories
	 * themselves, including directory, are kept. A null or non-directory argument does nothing,
	 * and any exception is printed and ends the walk.
	 */
	public static void deleteFiles(File directory)
	{
		try
		{
			if (directory == null || !directory.isDirectory())
				return;

			File[] files = directory.listFiles();
			// listFiles returns null when the folder cannot be read, so both an unreadable and an
			// empty folder end here.
			if (files == null || files.length == 0)
				return;

			for (File f : files)
			{
				if (f == null || !f.exists())
					continue;

				if (f.isDirectory())
					deleteFiles(f);
				else
					f.delete();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 指定のキャッシュフォルダサイズ以上時最新のみ保存、それ以外を消す
	 * 
	 * @param directory
	 * @param reminNum
	 */
	public static void deleteFiles(File directory, int reminNum)
	{
		if (directory != null)
		{
			try
			{
				File[] files = directory.listFiles();
				// Nothing is deleted unless there are more than reminNum entries; with reminNum 0,
				// every entry is deleted.
				if (files != null && files.length > reminNum)
				{
					// After sorting newest first, indices from reminNum onward are the oldest;
					// with 5 files and reminNum 3, indices 3 and 4, the two oldest, are deleted.
					Arrays.sort(files, new ModifiedDate());
					int len = files.length;
					for (int deleteStart = reminNum; deleteStart < len; deleteStart++)
					{
						if (files[deleteStart] != null && files[deleteStart].exists())
						{
							files[deleteStart].delete();
							// The message is logged whether or not delete() succeeded.
							DebugLogger.i(TAG, files[deleteStart] + " deleted.");
						}
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * ファイルの更新日で降順にするためのクラス
	 */
	public static class ModifiedDate implements Comparator
	{
		@Override
		public int compare(Object object1, Object object2)
		{
			File f1 = (File) object1;
			File f2 = (File) object2;

			// Orders by lastModified descending, so a time of 200 sorts before 100, and equal
			// times compare as 0. Being a raw Comparator, it casts both arguments to File.
			return f1.lastModified() > f2.lastModified() ? -1 : f1.lastModified() == f2.lastModified() ? 0 : 1;
		}

	}
}
