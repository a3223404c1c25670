/*
 * Implemented by Money8ListWorker: handleStream parses a response body and returns success, and
 * the other methods report an UpDownloadRequest starting, finishing or failing.
 */
package com.velvivel.listener;

import com.velvivel.request.UpDownloadRequest;

import java.io.InputStream;

public interface IUpDownloadResponseListener {
	boolean handleStream(int contentLength, InputStream inputStream, UpDownloadRequest request);
	void requestFailed(UpDownloadRequest request);
	void requestProcessed(UpDownloadRequest request);
	void requestStarted(UpDownloadRequest request);
}
