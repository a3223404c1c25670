/*
 * Implemented by ThumbnailDownloadWorker: handleStream takes the response body and returns whether
 * it was handled, and the other three report a DownloadRequest starting, finishing or failing.
 */
package com.velvivel.listener;

import com.velvivel.request.DownloadRequest;

import java.io.InputStream;

/**
 * 
 * ClassName    : IDownloadResponseListener   
 * ClassDefine  : downloader listener interface
 */
public interface IDownloadResponseListener {
	boolean handleStream(int contentLength, InputStream inputStream, DownloadRequest request);
	void requestFailed(DownloadRequest request);
	void requestProcessed(DownloadRequest request);
	void requestStarted(DownloadRequest request);
}
