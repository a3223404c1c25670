/*
 * Runs a low-priority background thread that pulls requests from the Downloader one at a time,
 * fetches each URL and hands the response stream to the request's listener, which is told of every
 * start, success and failure. HTTPS URLs go through an Apache HTTP POST; other URLs open a
 * URLConnection with the request's headers, a user agent and timeouts. The retry counter drives
 * the loop: each pass is one attempt, and setting it to MAX_RETRY ends the request so the next
 * pass dequeues another. cancel and pause can come from other threads and share the canceled flag,
 * connection and stream under this object's lock. The thread exits when dequeue returns null.
 */
package com.velvivel.model.downloader;

import android.text.TextUtils;

import com.velvivel.constants.ServiceAPIConstants;
import com.velvivel.controller.HttpHeader;
import com.velvivel.request.DownloadRequest;
import com.velvivel.utils.DebugLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

class DownloadThread extends Thread {

	private static final String	TAG						= "DownloadThread";

    /**
     * The connect and read timeouts apply only to the plain HTTP path; closeStream later lowers
     * them to 1 ms.
     */
    private static final int URL_CONNECTION_TIMEOUT_MSEC = 10 * 1000;
	private static final int URL_READ_TIMEOUT_MSEC = 30 * 1000;
	private static final int URL_READ_TIMEOUT_MSEC_ONE_MINUTE = 60 * 1000;

    /** The network connection should be retried when an retryable error occurred. */
	private static final int MAX_RETRY	= 3;

    private Downloader downloader;
    private DownloadRequest request;
	/**
	 * Set only while conn.connect() runs, so closeStream can shorten its timeouts during that
	 * window.
	 */
	private URLConnection connection;
	/**
	 * The stream being handed to the listener, kept so that cancel or pause from another thread
	 * can close it.
	 */
	private InputStream inputStream;

	private boolean canceled;
	private int retry;

	DownloadThread(Downloader downloader) {
		this.downloader = downloader;
	}

    private synchronized void setConnection(URLConnection conn) {
		connection = conn;
	}

    private synchronized void setStream(InputStream stream) {
		inputStream = stream;
    }

    public boolean isCanceled() {
		synchronized (this) {
			return canceled;
		}
	}

    /**
     * The stream is closed before the flag is set; run reads the flag both before and after the
     * listener consumes the stream.
     */
    public synchronized void cancel() {
		closeStream();
        canceled = true;
		if (request != null)
			request.cancel();
	}

    /**
     * The run loop sees the same canceled flag as for cancel; only the request's own state
     * differs.
     */
    public synchronized void pause() {
		closeStream();
		canceled = true;
		if (request != null)
			request.pause();
    }

    /**
     * Errors from reset are ignored, since it throws when the stream has no mark; if close throws,
     * inputStream keeps its reference.
     */
    private void closeStream() {
		if (connection != null) {
            connection.setConnectTimeout(1);
            connection.setReadTimeout(1);
        }
		if (inputStream != null) {
			try {
				inputStream.reset();
			} catch (IOException e) {
			}
			try {
				inputStream.close();
				inputStream = null;
			} catch (IOException e) {
			}
		}
	}

    /** @return the url of the request currently being processed */
	public URL getRequestUrl() {
		return request == null ? null : request.url;
	}

	@Override
	public void run() {
        // The process-level priority and the Java thread priority are both set to their minimum.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
        this.setPriority(Thread.MIN_PRIORITY);

		retry = 0;
		while (true) {
			// take the next request once the current one is done or out of retries
			if (retry >= MAX_RETRY || request == null) {
				retry = 0;
				request = null;
				// Passing this thread lets dequeue return null to a thread that has been replaced,
				// so only the current one keeps working.
				request = downloader.dequeue(this);
				if (request == null) {
					downloader.clearThread();
					DebugLogger.i("perfomancetest", "DownloadThread clearThread");
					return;
				}
			}
			// keep trying the connection and stream handling until success or max retries
			retry++;
			if (retry > 1) {
                DebugLogger.d(TAG, "retry : " + retry);
			}
			// Started is reported on every attempt, so a request tried three times notifies
			// requestStarted three times.
			sendRequestStarted(request);
			try {
                synchronized (this) {
					// Cleared at each attempt so a cancel aimed at an earlier request or attempt
					// does not abort this one.
					canceled = false;
				}
				URL url = request.url;
                if (url == null) { // null url is a permanent error
					sendRequestFailed(request);
					// Setting retry to MAX_RETRY makes the next pass dequeue a new request instead
					// of retrying this one.
					retry = MAX_RETRY;
					continue;
				}
				// open the connection
				InputStream stream = null;
				int length = -1;
				// HTTPS goes through an Apache POST with no request headers, user agent or
				// timeouts; an unknown entity length gives -1, and an error status (400 and up)
				// leaves the stream null.
				if (url.getProtocol() != null && url.getProtocol().toLowerCase().equals("https")) { // HTTPS
                    HttpPost httppost = null;
                    HttpClient httpclient = null;
                    httppost = new HttpPost(request.url.toURI());
                    httpclient = new DefaultHttpClient();
					if (httppost == null || httpclient == null) {
						sendRequestFailed(request);
						retry = MAX_RETRY;
						continue;
					}
					HttpResponse res = httpclient.execute(httppost);
					if (res != null && res.getStatusLine().getStatusCode() < 400) {
						HttpEntity entity = res.getEntity();
						if (entity != null) {
                            DebugLogger.d(TAG, "contents length : " + entity.getContentLength());
							stream = res.getEntity().getContent();
                            DebugLogger.d(TAG, "stream : " + stream);
							length = (int) entity.getContentLength();
						}
					}
				} else { // HTTP
                    DebugLogger.i("perfomancetest", "DownloadThread Url.openConnection before");
                    URLConnection conn = url.openConnection();
                    DebugLogger.i("perfomancetest", "DownloadThread Url.openConnection after");
                    // A scheme that does not yield an HttpURLConnection, such as file, fails
                    // without retry.
                    if (conn == null || !(conn instanceof HttpURLConnection)) {
						sendRequestFailed(request);
						retry = MAX_RETRY;
						continue;
					}
                    // The request's headers are set before the user agent, so a User-Agent entry
                    // among them is overwritten below.
                    final HashMap<String, String> header = request.getHeaderProperty();
                    if(header != null) {
                        for(Map.Entry<String, String> element : header.entrySet()) {
                            String key = element.getKey();
                            String value = element.getValue();
                            conn.setRequestProperty(key, value);
                        }
                    }
                    String userAgent = HttpHeader.getUserAgentValue();
                    conn.setRequestProperty(ServiceAPIConstants.HttpHeaderValuesAndNames.UserAgent.getName(), userAgent);
                    conn.setConnectTimeout(URL_CONNECTION_TIMEOUT_MSEC);
                    conn.setReadTimeout(URL_READ_TIMEOUT_MSEC);
					setConnection(conn);

					conn.connect();

					setConnection(null);
					// For a 404 response HttpURLConnection throws FileNotFoundException here,
					// which ends the request without a retry.
					stream = conn.getInputStream();
					if (length < 0) {
						length = conn.getContentLength();
					}
				}
				// The HTTPS path leaves stream null on an error status or a missing entity;
				// attempts 1 and 2 then retry silently, and only attempt 3 reports failure.
				if (stream == null) {
                    DebugLogger.w(TAG, "downloaded stream is null!");
					// try reconnecting on the next iteration
					if (retry >= MAX_RETRY)
						sendRequestFailed(request);
					continue;
				}
				// Registered before the cancel check, so from here on a cancel closes this stream.
				setStream(stream);
				// process the stream data
				boolean isCanceled;
				// A cancel that arrived while connecting stops the request before the listener
				// reads anything.
				synchronized (this) {
					isCanceled = canceled;
				}
				if (isCanceled) {
                    DebugLogger.d(TAG, "isCanceled : " + isCanceled);
					sendRequestFailed(request);
					retry = MAX_RETRY;
					continue;
				}
				// The listener decides success; a cancel raised while it runs makes the attempt
				// unsuccessful and ends the request without a retry.
				boolean success = request.listener.handleStream(length, stream, request);
				// check if this request was successful
				boolean isCanceled2;
				synchronized (this) {
					isCanceled2 = canceled;
				}
				// If the listener fails without a cancel and attempts remain, neither branch runs
				// and the next pass retries the same request.
				if (success && !isCanceled2) {
					// success!
					request.state = DownloadRequest.STATE_SUCCESS;
					// notify the receiving application
					sendRequestProcessed(request);
					retry = MAX_RETRY;
				} else if (isCanceled2 || retry >= MAX_RETRY) {
					retry = MAX_RETRY;
					sendRequestFailed(request);
				}
				setStream(null);
			} catch (FileNotFoundException e) {
                // A missing resource is treated as permanent and is never retried.
                DebugLogger.e(TAG, "FileNotFoundException : " + request.url.toString());
				retry = MAX_RETRY;
				sendRequestFailed(request);
			} catch (Exception e) { // request failed
				// Taken under the lock because closeStream shares the connection and stream with
				// cancel and pause.
				synchronized (this) {
					closeStream();
				}
                if (e instanceof SocketException) {
                    String errString = e.getMessage();
                    if (!TextUtils.isEmpty(errString)) {
                        errString = errString.toLowerCase();
                        // A SocketException whose message mentions an unreachable network, such as
                        // "Network is unreachable", is treated as permanent.
                        if (errString.contains("network") && errString.contains("unreachable")) {
                            request.state = DownloadRequest.STATE_FAILURE_NETWORK_UNREACHABLE;
                        }
                    }
                }
                // A request already canceled, paused or unreachable ends now; any other exception
                // marks it failed but keeps its retries, so a timeout on attempt 1 is retried and
                // reported only if attempt 3 also throws.
                if (request.state == DownloadRequest.STATE_CANCELED
                        || request.state == DownloadRequest.STATE_PAUSED
                        || request.state == DownloadRequest.STATE_FAILURE_NETWORK_UNREACHABLE) {
					retry = MAX_RETRY;
                } else {
                    request.state = DownloadRequest.STATE_FAILURE;
                }
				if (retry >= MAX_RETRY) {
					e.printStackTrace();
					sendRequestFailed(request);
				}
			}
		}
    }

	private void sendRequestStarted(DownloadRequest req) {
		req.listener.requestStarted(req);
	}

	private void sendRequestProcessed(DownloadRequest req) {
		req.listener.requestProcessed(req);
	}

	/**
	 * Each listener callback dereferences req.listener, so every request handled here needs a
	 * listener.
	 */
	private void sendRequestFailed(DownloadRequest req) {
		req.listener.requestFailed(req);
	}
}
