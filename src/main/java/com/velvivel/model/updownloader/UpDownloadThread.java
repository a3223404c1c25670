/*
 * Runs queued HTTP requests one at a time on a low-priority background thread owned by
 * UpDownloader. The loop takes each request from the owner's dequeue. It sends the request as a
 * GET, or as a POST with a JSON body, adding the request's headers. It then passes the response
 * stream to the request's listener, making up to three attempts before reporting failure. Other
 * threads may call cancel or pause at any moment; these close the live stream and set the canceled
 * flag under this object's monitor, which run checks before and after the listener reads the
 * stream. The thread returns once dequeue gives it null.
 */
package com.velvivel.model.updownloader;

import android.text.TextUtils;
import android.util.Log;

import com.velvivel.request.UpDownloadRequest;
import com.velvivel.utils.DebugLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

class UpDownloadThread extends Thread {
    private static final String TAG = "UDT";

    private static final int URL_CONNECTION_TIMEOUT_MSEC = 10 * 1000;

    private static final int URL_READ_TIMEOUT_MSEC = 30 * 1000;
    private static final int URL_READ_TIMEOUT_MSEC_ONE_MINUTE = 60 * 1000;

    /**
     * Attempts per request, counting the first, so a request is sent at most three times.
     */
    private static final int MAX_RETRY = 3;
    private UpDownloader updownloader;
    private UpDownloadRequest request;//request，每个下载实例
    /**
     * Attempt number for the current request, reset to zero for each request; setting it to
     * MAX_RETRY is how the code stops any further attempts.
     */
    private int retry;
    /**
     * Response stream currently being read, kept so cancel or pause on another thread can close it
     * and end the listener's read.
     */
    private InputStream inputStream;
    /**
     * Guarded by this object's monitor; set by cancel and pause, cleared at the start of each
     * attempt.
     */
    private boolean canceled;
    private URLConnection connection;

    UpDownloadThread(UpDownloader updownloader) {
        this.updownloader = updownloader;
    }

    private synchronized void setConnection(URLConnection con) {
        connection = con;
    }

    private synchronized void setStream(InputStream is) {
        inputStream = is;
    }

    public boolean isCanceled() {
        synchronized (this) {
            return canceled;
        }
    }

    /**
     * Closes the stream first so a listener blocked reading it fails out, then flags the thread
     * and marks the request canceled; run then reports the request failed without another attempt.
     */
    public synchronized void cancel() {
        closeStream();
        this.canceled = true;
        if (request != null) {
            request.cancel();
        }
    }

    /**
     * Same steps as cancel, except that the request is told to pause instead of cancel.
     */
    public synchronized void pause() {
        closeStream();
        this.canceled = true;
        if (request != null) {
            request.pause();
        }
    }

    /**
     * Runs under the caller's monitor. Shortening both timeouts to one millisecond makes a pending
     * connect or read on the connection give up quickly; errors from reset and close are swallowed
     * so cancel and pause still go on to set the flag.
     */
    private void closeStream() {
        if (connection != null) {
            connection.setConnectTimeout(1);
            connection.setReadTimeout(1);
        }
        if (inputStream != null) {
            // streams without mark support throw here; the stream must still be closed
            try {
                inputStream.reset();
            } catch (IOException exSR) {
            }
            try {
                inputStream.close();
                inputStream = null;
            } catch (IOException exSC) {
            }
        }
    }

    /**
     * Null between requests; UpDownloader compares this with the url passed to cancel or pause to
     * find the running request.
     */
    public URL getRequestUrl() {
        return (request == null) ? null : request.url;
    }

    public void run() {
        /**
         *  低优先级 control priority
         *  android 自带常量，对应并定义的int型值
         */
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

        // Both the Android process-level priority and the Java thread priority are set to their
        // lowest.
        setPriority(Thread.MIN_PRIORITY);

        // On the first pass there is no request yet, so the inner loop is skipped and the thread
        // goes straight to dequeue.
        while (true) {
            retry = 0;
            // Each continue below returns here; once retry equals MAX_RETRY the loop ends and the
            // next request is dequeued.
            while (retry < MAX_RETRY && request != null) {
                retry++;
                if (retry > 1) {
                    DebugLogger.d(TAG,"retry : " + retry);
                }
                // The listener is told of a start on every attempt, not only the first.
                request.listener.requestStarted(request);

                try {
                    synchronized (this) {
                        // Clears a cancel flag left over from an earlier request so it does not
                        // stop this attempt.
                        canceled = false;
                    }

                    URL url = request.url;
                    if (url != null) {
                        InputStream in = null;
                        int contentLength = -1;
                        HttpUriRequest httpRequest = null;
                        HttpPost httpPost = null;


                        try {

                            // GET unless the request asks for POST.
                            if(!request.post_method) {

                                httpRequest = new HttpGet(request.url.toURI());
                            } else {

                                httpPost = new HttpPost(request.url.toURI());


                                // The POST body is the JSON object's (or array's) text, encoded as UTF-8
                                // and sent as application/json.
                                StringEntity entity = new StringEntity((request.jobj != null ? request.jobj : request.jarray).toString(), "UTF-8");
                                entity.setContentType("application/json");
                                httpPost.setEntity(entity);
                            }

                            /*
                             * header 的参数
                             */

                            HashMap<String,String> headers = null;

                            headers = request.getHeaderProperty();

                            if(headers != null) {

                                for (Map.Entry<String,String> entry:headers.entrySet()) {

                                    String key = entry.getKey();
                                    String value = entry.getValue();

                                    Log.d(TAG,"addheader: key=" + key + ", value=" + value);

                                    // Each header goes on whichever of the two request objects was
                                    // built for this attempt.
                                    if(!request.post_method) {
                                        httpRequest.addHeader(key, value);
                                    } else {

                                        httpPost.addHeader(key, value);
                                    }
                                    
                                }

                            } else {
                                Log.d(TAG,"header is null");
                            }


                            // A new client is created for every attempt.
                            HttpClient client = new DefaultHttpClient();

                            if( ( httpRequest!=null || httpPost!=null) && client!=null) {
                                Log.i("ui", "try " + request.url.toString());

                                HttpResponse httpResponse = null;
                                if(request.post_method)
                                    httpResponse = client.execute(httpPost);
                                else
                                    httpResponse = client.execute(httpRequest);

                                if (httpResponse != null) {
                                    HttpEntity entity = httpResponse.getEntity();
                                    if(entity != null) {
                                        DebugLogger.d(TAG,"contents length : " + entity.getContentLength());
                                        in = httpResponse.getEntity().getContent();

                                        // HttpEntity reports an unknown length as a negative
                                        // number, which is passed to the listener as is; a length
                                        // above the int range is truncated by the cast.
                                        contentLength = (int) entity.getContentLength();
                                    }
                                }

                            } else {
                                // Ends the request with no further attempts.
                                request.listener.requestFailed(request);
                                retry = MAX_RETRY;
                                continue;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("Error for URL " + url);
                            // Rethrown so the outer handler classifies the failure and decides
                            // whether to try again.
                            throw e;
                        }

                        // Reached when no entity came back. Another attempt follows until the last
                        // one also fails.
                        if (in == null) {
                            DebugLogger.w(TAG, "updownloaded stream is null!");
                            // For example, attempts one and two with no entity go round again;
                            // only on attempt three is the listener told of failure.
                            if (retry >= MAX_RETRY) {
                                request.listener.requestFailed(request);
                            } else {
                                continue;//retry the current request，重复请求
                            }
                        } else {
                            // Published so cancel or pause can close it while handleStream is
                            // reading.
                            setStream(in);
                            boolean completed = false;
                            boolean isCanceled;
                            synchronized (this) {
                                isCanceled = canceled;
                            }

                            // A cancel that landed while the request was executing ends the
                            // request here, before the listener reads anything.
                            if (isCanceled) {
                                DebugLogger.d(TAG, "isCanceled : " + isCanceled);
                                request.listener.requestFailed(request);
                                retry = MAX_RETRY;
                                continue;
                            }


                            // Blocks while the listener reads the stream and returns whether it
                            // finished; a cancel on another thread closes the stream under it.
                            completed = request.listener.handleStream(contentLength, in, request);


                            // Read again because cancel or pause may have arrived during
                            // handleStream; a read that completed but was canceled still counts as
                            // a failure.
                            synchronized (this) {
                                isCanceled = canceled;
                            }

                            if (completed && !isCanceled) {
                                request.state = UpDownloadRequest.STATE_SUCCESS;
                                request.listener.requestProcessed(request);
                                retry = MAX_RETRY;
                            } else {
                                // An incomplete transfer is reported failed only on the last
                                // attempt; before that the loop tries again. A canceled one fails at once.
                                if (isCanceled || retry >= MAX_RETRY) {
                                    retry = MAX_RETRY;
                                    request.listener.requestFailed(request);
                                }
                            }

                            // Dropped so a later cancel or pause has no finished stream to close.
                            setStream(null);
                        }
                    } else {
                        // A request without a url fails at once, with no retry.
                        request.listener.requestFailed(request);
                        retry = MAX_RETRY;
                    }
                } catch (Exception e) {

                    // Only a SocketException whose message contains both "network" and
                    // "unreachable", in any letter case, gets the unreachable state; "Network is
                    // unreachable", for example, matches.
                    if (e instanceof SocketException) {
                        String message = e.getMessage();

                        if (!TextUtils.isEmpty(message)) {
                            message = message.toLowerCase();
                            if (message.contains("network") && message.contains("unreachable")) {
                                request.state = UpDownloadRequest.STATE_FAILURE_NETWORK_UNREACHABLE;
                            }
                        }
                    }

                    // Canceled, paused or unreachable requests get no further attempts. Any other
                    // failure sets the generic failure state and is tried again until the third
                    // attempt.
                    if (request.state == UpDownloadRequest.STATE_CANCELED
                            || request.state == UpDownloadRequest.STATE_PAUSED
                            || request.state == UpDownloadRequest.STATE_FAILURE_NETWORK_UNREACHABLE) {
                        retry = MAX_RETRY;
                    } else {
                        request.state = UpDownloadRequest.STATE_FAILURE;
                    }

                    // The failure is reported once, on the last attempt, and the stack trace is
                    // printed only then.
                    if (retry >= MAX_RETRY) {
                        e.printStackTrace();
                        request.listener.requestFailed(request);
                    }
                }
            }

            request = null;

            // Null means the queue is empty or clear() has replaced this worker; the thread then
            // ends, and a later enqueue starts a new one.
            request = updownloader.dequeue(this);
            if (request == null) {
                updownloader.clearThread();
                DebugLogger.i("perfomancetest", "DownloadThread clearThread");
                return;
            }


        }

    }
}
