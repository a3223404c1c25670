/*
 * Base for singleton list workers that send JSON requests through a shared UpDownloader and hand
 * parsed results to an IMoney8ListListener. The request methods build a Money8ListRequest with
 * headers, an optional JSON body or file and a method flag, then enqueue it at high priority. As
 * the IUpDownloadResponseListener, the worker parses the response stream with the subclass's
 * parser in handleStream and posts completion or failure through a Handler. The up/downloader,
 * handler and cancel flag are static, so all subclasses share one queue, one callback thread and
 * one cancel state.
 */
package com.velvivel.model;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.velvivel.listener.IMoney8ListListener;
import com.velvivel.listener.IUpDownloadResponseListener;
import com.velvivel.model.parser.Money8JSonParser;
import com.velvivel.model.updownloader.UpDownloader;
import com.velvivel.request.Money8ListRequest;
import com.velvivel.request.UpDownloadRequest;
import com.velvivel.utils.DebugLogger;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * ClassName	: Money8ListWorker
 * ClassDefine	: common list-worker class
 */
public abstract class Money8ListWorker implements IUpDownloadResponseListener {
	
	/**
	 * Item count from the last successful parse. It is reset to 0 at the start of each parse, so a
	 * failed parse leaves 0, and it is overwritten by every response to this singleton.
	 */
	public int totCnt = 0;

	private static final String TAG = "Money8ListWorker";
	private static UpDownloader updownloader;
	private static Handler handler;
	/**
	 * Set by cancel and cleared by each request call; posted callbacks read it when they run, so a
	 * cancel drops completions still queued on the handler.
	 */
	private static boolean bCanceledWorking;
	private Money8ListRequest request;

	/**
	 * Subclasses return a new parser on each call, and applyParsedItems receives that same parser,
	 * so its cast to the concrete type holds.
	 */
	protected abstract Money8JSonParser getScreenJSonParser();
	protected abstract void applyParsedItems(Money8JSonParser jsonParser, Money8ListRequest request);
	
	/**
	 * Cancelling any URL nulls the shared handler and raises the shared flag, so callbacks for
	 * every worker stop until the next request call recreates the handler. Nothing happens if no
	 * request was made yet or the url is empty.
	 */
	public static void cancel(String url) {
		if (updownloader != null && !TextUtils.isEmpty(url)) {
			handler = null;
			bCanceledWorking = true;
			try {
				updownloader.cancel(new URL(url));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean request(String strUrl, IMoney8ListListener Money8ListListener, HashMap<String, String> headerProperty) {
		Log.d("chat", "request entered");
		boolean result = false;
		// new Handler() binds to the calling thread's Looper, so the first request must come from
		// a thread with a Looper; listener callbacks then run on that thread.
		if (handler == null) {
			handler = new Handler();
		}
		if (updownloader == null) {
			updownloader = new UpDownloader();
		}
		bCanceledWorking = false;
		Log.d("chat", "enqueue updownloader");
		try {
			Money8ListRequest request = new Money8ListRequest(new URL(strUrl), this, Money8ListListener);
			
			// Sends the caller's headers and a fixed Accept header on the request.
			HashMap<String, String> headerProperties = new HashMap<String, String>();
			// The caller's headers are copied after the default, so a caller "Accept" entry
			// replaces it; a differently cased key such as "accept" is kept alongside it.
			headerProperties.put("Accept", "Application/json");
			if (headerProperty != null) {
				headerProperties.putAll(headerProperty);
			}
			request.setHeaderProperty(headerProperties);
			
			updownloader.enqueue(request, UpDownloadRequest.PRIORITY_HIGH);
			result = true;
		} catch (Exception e) {
			DebugLogger.e(TAG, e.getMessage());
		}
		return result;
	}
	
	private boolean request_internal(boolean post, String strUrl, JSONObject jobj, File afile, IMoney8ListListener Money8ListListener, HashMap<String, String> headerProperty) {
		Log.d("chat", "request for jobj entered");
		boolean result = false;
		if (handler == null) {
			handler = new Handler();
		}
		if (updownloader == null) {
			updownloader = new UpDownloader();
		}
		bCanceledWorking = false;
		Log.d("chat", "enqueue updownloader");
		try {
			Money8ListRequest request = new Money8ListRequest(new URL(strUrl), this, Money8ListListener);
			
			HashMap<String, String> headerProperties = new HashMap<String, String>();
			headerProperties.put("Accept", "Application/json");
			if (headerProperty != null) {
				headerProperties.putAll(headerProperty);
			}
			request.setHeaderProperty(headerProperties);
			
			// The body, file and method flag travel on the request; request_internalArray does the
			// same with a JSONArray instead of a JSONObject.
			request.jobj = jobj;
			request.file = afile;
			request.post_method = post;
			
			updownloader.enqueue(request, UpDownloadRequest.PRIORITY_HIGH);
			result = true;
		} catch (Exception e) {
			DebugLogger.e(TAG, e.getMessage());
		}
		return result;
	}
	
	private boolean request_internalArray(boolean post, String strUrl, JSONArray jarray, File afile, IMoney8ListListener Money8ListListener, HashMap<String, String> headerProperty) {
		Log.d("chat", "request for jobj entered");
		boolean result = false;
		if (handler == null) {
			handler = new Handler();
		}
		if (updownloader == null) {
			updownloader = new UpDownloader();
		}
		bCanceledWorking = false;
		Log.d("chat", "enqueue updownloader");
		try {
			Money8ListRequest request = new Money8ListRequest(new URL(strUrl), this, Money8ListListener);
			
			HashMap<String, String> headerProperties = new HashMap<String, String>();
			headerProperties.put("Accept", "Application/json");
			if (headerProperty != null) {
				headerProperties.putAll(headerProperty);
			}
			request.setHeaderProperty(headerProperties);
			
			request.jarray = jarray;
			request.file = afile;
			request.post_method = post;
			
			updownloader.enqueue(request, UpDownloadRequest.PRIORITY_HIGH);
			result = true;
		} catch (Exception e) {
			DebugLogger.e(TAG, e.getMessage());
		}
		return result;
	}
	
	/**
	 * Same JSON body and file as request_post, but with the post flag false.
	 */
	public boolean request(String strUrl, JSONObject jobj, File afile, IMoney8ListListener Money8ListListener, HashMap<String, String> headerProperty) {
		return request_internal(false, strUrl, jobj, afile, Money8ListListener, headerProperty);
	}
	public boolean request_post(String strUrl, JSONObject jobj, File afile, IMoney8ListListener Money8ListListener, HashMap<String, String> headerProperty) {
		return request_internal(true, strUrl, jobj, afile, Money8ListListener, headerProperty);
	}
	public boolean request_postArray(String strUrl, JSONArray jarray, File afile, IMoney8ListListener Money8ListListener, HashMap<String, String> headerProperty) {
		return request_internalArray(true, strUrl, jarray, afile, Money8ListListener, headerProperty);
	}
	
	private boolean parseJSon(Money8ListRequest request, InputStream is) {
		boolean result = false;
		Money8JSonParser jsonParser = getScreenJSonParser();
		DebugLogger.i("perfomancetest",is.toString());
		// Reset before parsing so that a failed parse does not keep the previous response's count.
		totCnt = 0;
		if (jsonParser.parse(is) == true) {
			applyParsedItems(jsonParser, request);
			this.totCnt = jsonParser.totCnt;
			result = true;
		} 
		return result;
	}
	
	@Override
	public boolean handleStream(int contentLength, InputStream stream, UpDownloadRequest request2) {
		boolean result = false;
		
		try {
			// The cast throws for any other request type; that and any parse exception become
			// false instead of propagating.
			result = parseJSon((Money8ListRequest)request2, stream);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	@Override
	public void requestFailed(UpDownloadRequest request2) {
		postListFailed((Money8ListRequest)request2);
	}

	@Override
	public void requestProcessed(UpDownloadRequest request2) {
		postListCompleted((Money8ListRequest)request2);
	}
	@Override
	public void requestStarted(UpDownloadRequest request2) {
	}
	
	protected void postListCompleted(final Money8ListRequest request) {
		Log.d("ui", "postListCompleted entered");
		// Kept so that getLastRequestState reports this request's state; postListFailed stores it
		// the same way.
		this.request = request;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Checked when the runnable runs, not when it is posted, so a cancel after
					// posting still suppresses the callback.
					if (!bCanceledWorking && (request != null) && (request.Money8ListListener != null)) {
						request.Money8ListListener.onListCompleted(Money8ListWorker.this, request);
					}
				}
			});
		}
	}
	
	protected void postListFailed(final Money8ListRequest request) {
		this.request = request;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!bCanceledWorking && (request != null) && (request.Money8ListListener != null)) {
						request.Money8ListListener.onListFailed(Money8ListWorker.this);
					}
				}
			});
		}
	}
	
	public int getLastRequestState() {
		// Until a request has completed or failed, this reports STATE_SUCCESS.
		return (request == null)? UpDownloadRequest.STATE_SUCCESS : request.state;
	}
}
