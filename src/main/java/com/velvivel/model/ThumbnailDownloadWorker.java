/*
 * Downloads images for IThumbnailListener clients, optionally crops them, caches them as PNG files
 * on external storage and reports each result on the thread that made the first request. request
 * builds a ThumbnailRequest and enqueues it at normal priority on a lazily created Downloader with
 * duplicate handling on. handleStream decodes the bytes and either writes a file, setting the
 * request path, or keeps the bitmap in memory. requestProcessed posts the listener call and hands
 * the same path and bitmap to the other requests the downloader returns for that URL. A failure
 * only removes those duplicates and calls no listener.
 */
package com.velvivel.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.velvivel.controller.WorkAPIHelper;
import com.velvivel.listener.IDownloadResponseListener;
import com.velvivel.listener.IThumbnailListener;
import com.velvivel.model.downloader.Downloader;
import com.velvivel.request.DownloadRequest;
import com.velvivel.request.ThumbnailRequest;
import com.velvivel.utils.BytesUtil;
import com.velvivel.utils.Cropper;
import com.velvivel.utils.DebugLogger;
import com.velvivel.utils.DiskMemoryEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * ClassName	: ThumbnailDownloadWorker 
 * ClassDefine	: thumbnail downloader & creator (* Singleton class *)
 */
public class ThumbnailDownloadWorker implements IDownloadResponseListener
{
	/**
	 * Passed to WorkAPIHelper.deleteFiles for the cache directory before each new thumbnail is
	 * stored.
	 */
	public static final int MAX_THUMBNAIL_KEEP_COUNT = 500;
	
	private static ThumbnailDownloadWorker instance;
	private static final String TAG = "ThumbnailDownloadWorker";

	private Downloader downloader;
	private Handler handler;
	
	private static final String PNG_EXTENSION = ".png";
	private static final int THUMBNAIL_WIDTH = 95;
	private static final int THUMBNAIL_HEIGHT = 95;
	public static final String DIR_NHN_SCREEN_THUMBNAILS = "/Android/data/com.velvivel/.nomedia/";
	
	private static final String EXTERNAL_STORAGE = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Prefixes stripped from a URL, in this order, to form the cached file name; see
	 * getUrlFileName.
	 */
	private static final String[] IMAGE_INDEXES = { "album/", "artist/", "video/", "http://" };
	
	// 그리고 : / \ * ? " 따옴표 | << >> 이것들도 탐지해서 _로 바꿉니다.
		public static final char[] PREVENT_CHARACTERS = new char[] {':','<','>','/','\\','*','?','"','|'};

	public static ThumbnailDownloadWorker getSingleton() {
		if (instance == null) {
			instance = new ThumbnailDownloadWorker();
		}
		return instance;
	}

	private ThumbnailDownloadWorker() {
	}

	/**
	 * A null or empty URL returns false without creating a request; headerProperty is set as
	 * given, even when it is null.
	 */
	public boolean request(String strUrl, int position, boolean crops, int cropWidth, int cropHeight, IThumbnailListener thumbnailListener, HashMap<String, String> headerProperty) {
		boolean result = false;
		if (!TextUtils.isEmpty(strUrl)) {
			try {
				ThumbnailRequest request = getRequest(strUrl, position, crops, cropWidth, cropHeight, thumbnailListener);
				request.setHeaderProperty(headerProperty);
				downloader.enqueue(request, DownloadRequest.PRIORITY_NORMAL);
				result = true;
			} catch (Exception e) {
				DebugLogger.e(TAG, e.getMessage());
			}
		}
		return result;
	}
	
	/**
	 * A non-empty filePath is where handleStream writes the PNG; when it is empty, the name is
	 * derived from the URL instead.
	 */
	public boolean request(
			String strUrl, int position, boolean crops, int cropWidth, int cropHeight
			, String filePath
			, IThumbnailListener thumbnailListener, HashMap<String, String> headerProperty) {
		boolean result = false;
		if (TextUtils.isEmpty(strUrl)) {
			result = false;
		}
		else
		{
			try {
				ThumbnailRequest request = getRequest(strUrl, position, crops, cropWidth, cropHeight, thumbnailListener);
				request.setPath(filePath);
				request.setHeaderProperty(headerProperty);
				DebugLogger.i("perfomancetest", "ThumbnailWorker request enqueue");
				downloader.enqueue(request, DownloadRequest.PRIORITY_NORMAL);
				result = true;
			} catch (Exception e) {
				DebugLogger.e(TAG, e.getMessage());
			}
		}
		return result;
	}
	

	/**
	 * The handler and downloader are created here on first use, so cancel and cancelAll do nothing
	 * before the first request; the handler is bound to that caller's thread.
	 */
	private ThumbnailRequest getRequest(String strUrl, int position, boolean crops, int cropWidth, int cropHeight, IThumbnailListener thumbnailListener) throws MalformedURLException {
		if (handler == null) {
			handler = new Handler();
		}
		if (downloader == null) {
			downloader = new Downloader();
			downloader.processDuplicatedRequest(true);
		}

		ThumbnailRequest request = new ThumbnailRequest(new URL(strUrl), this, thumbnailListener);
		request.crops = crops;
		request.cropWidth = cropWidth;
		request.cropHeight = cropHeight;
		request.position = position;
		return request;
	}

	public void cancel(String url) {
		if (downloader != null) {
			try {
				downloader.cancel(new URL(url));
			} catch (MalformedURLException e) {
				DebugLogger.w(TAG, "MalformedURLException-" + url);
			}
		}
	}

	public void cancelAll() {
		if (downloader != null) {
			downloader.clear();
		}
	}

	@Override
	public boolean handleStream(int contentLength, InputStream input, DownloadRequest req) {
		DebugLogger.i(TAG, "handleStream");
		boolean result = false;
		if (req == null) {
			DebugLogger.w(TAG, "request is null in handleStream()");
			result = false;
		} else {
			// The whole stream is read into memory and closed before decoding; a failure to close
			// is only logged.
			byte[] bytes = BytesUtil.downloadStream(input);
			try {
				input.close();
			} catch (IOException e) {
				DebugLogger.e(TAG, "handleStream() : " + e.getLocalizedMessage());
			}
			if (bytes != null) {
				Bitmap bitmap = null;
				ThumbnailRequest request = (ThumbnailRequest) req;
				try {
					if (request.crops) {
						int cropWidth = request.cropWidth;
						int cropHeight = request.cropHeight;
						// A crop size of zero or less falls back to 95; for example, cropWidth 0
						// and cropHeight 120 crop to 95 by 120.
						if( cropWidth <= 0 ) cropWidth = THUMBNAIL_WIDTH;
						if( cropHeight <= 0 ) cropHeight = THUMBNAIL_HEIGHT;
						bitmap = Cropper.createBitmap(bytes, cropWidth, cropHeight);
					} else {
						bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					}
					if (bitmap != null)
					{
						// The cache is trimmed before each decoded image is stored, even when it
						// ends up kept only in memory.
						arragneThumbnailCount();
						
						if (DiskMemoryEnvironment.externalMemoryAvailable()) 
						{
							long freeSize = DiskMemoryEnvironment.getAvailableExternalMemorySize();
							// Too little free space keeps the bitmap in memory with a null path,
							// for example a 20000-byte response with 10000 bytes free; a negative
							// contentLength never takes this branch.
							if (freeSize < contentLength) 
							{
								request.setPath(null);
								request.setBitmap(bitmap);
								result = true;
							} 
							else 
							{
								String filePath = request.getPath();
								// A caller-supplied path wins; otherwise the name comes from the
								// URL through getThumbnailPath.
								if(TextUtils.isEmpty(filePath))
									filePath = getThumbnailPath(request.url.toString());
								File file = new File(filePath);
								File dir = file.getParentFile();
								if (!dir.exists()) 
								{
									dir.mkdirs();
								}
								
								DebugLogger.i("perfomancetest", "ThumbnailWorker FileCache start");
								FileOutputStream fos = new FileOutputStream(file);
								
								// The path is updated only when compression succeeds, and this
								// branch never sets the bitmap, so the result is reachable only
								// through the path.
								if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) 
								{
									DebugLogger.i(TAG, "Thumbnail saved : " + file.getAbsolutePath());
									request.setPath(file.getAbsolutePath());
								}
								if (fos != null) 
								{
									fos.close();
								}
								DebugLogger.i("perfomancetest", "ThumbnailWorker FileCache finish");
								result = true;
							}
						}
						else
						{
							request.setPath(null);
							request.setBitmap(bitmap);
							result = true;
						}
					}
					else
					{
						DebugLogger.w(TAG, "BitmapFactory decodeStream returned null for: " + req.url);
						result = false;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					request.setPath(null);
					request.setBitmap(bitmap);
					result = true;
				} catch (Exception e) {
					e.printStackTrace();
					result = false;
				} catch (OutOfMemoryError e){
					DebugLogger.e(TAG, "OutOfMemoryError");
					result = false;
				}
			} else {
				DebugLogger.e(TAG, "download failed");
			}
		}
		return result;
	}

	public void arragneThumbnailCount(){
		WorkAPIHelper.deleteFiles(new File( EXTERNAL_STORAGE + DIR_NHN_SCREEN_THUMBNAILS), MAX_THUMBNAIL_KEEP_COUNT);
	}
	
	/**
	 * Builds EXTERNAL_STORAGE plus the cache directory, the sanitized name and .png, so two URLs
	 * that sanitize to the same name share one file.
	 */
	public String getThumbnailPath(String url) {
		return (EXTERNAL_STORAGE + DIR_NHN_SCREEN_THUMBNAILS + getUrlFileName(url) +  PNG_EXTENSION);
	}
	
	private String getUrlFileName(String filepath) {
		for (String imgIndex : IMAGE_INDEXES) {
			int index = filepath.indexOf(imgIndex);
			if (index >= 0) {
				filepath = filepath.substring(index + imgIndex.length());
			}
		}
		if(PREVENT_CHARACTERS != null) {
			for (int i = 0; i < PREVENT_CHARACTERS.length; i++) {
				filepath = filepath.replace(PREVENT_CHARACTERS[i], '_');
			}
		}
		return filepath;
	}

	@Override
	public void requestFailed(DownloadRequest request) {
		DebugLogger.i(TAG, "requestFailed");
		if (downloader != null) {
			if ((request != null)) {
				downloader.removeDuplicatedRequest(request.url);
			}
		}
	}

	@Override
	public void requestProcessed(DownloadRequest request) {
		DebugLogger.i(TAG, "requestProcessed");
		postThumbnailDownloaded((ThumbnailRequest)request);
	}

	@Override
	public void requestStarted(DownloadRequest request) {
		DebugLogger.i(TAG, "requestStarted");
	}

	/**
	 * Runs on the handler's thread. Requests returned by removeDuplicatedRequest get this
	 * request's path and bitmap and their own callback, but only when this request has a listener;
	 * with a null handler, nothing is delivered.
	 */
	private void postThumbnailDownloaded(final ThumbnailRequest request) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (request != null) {
						if (request.thumbnailListener != null) {
							request.thumbnailListener.onThumbnailDownloaded(request);

							if (downloader != null) {
								ArrayList<DownloadRequest> requests = downloader.removeDuplicatedRequest(request.url);
								if (requests != null) {
									for (DownloadRequest downloadRequest : requests) {
										if (downloadRequest != null) {
											ThumbnailRequest req = (ThumbnailRequest)downloadRequest;
											if (req.thumbnailListener != null) {
												req.setPath(request.getPath());
												req.setBitmap(request.getBitmap());
												req.thumbnailListener.onThumbnailDownloaded(req);
											}
										}
									}
								}
							}
						}
					}
				}
			});
		}
	}
}
