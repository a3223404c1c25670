package com.velvivel.request;

import com.velvivel.listener.IDownloadResponseListener;
import com.velvivel.utils.DebugLogger;

import java.net.URL;
import java.util.HashMap;

/**
 * Holds one download's URL, listener, state and result. The state field is public and is changed
 * in place by cancel and pause.
 */
public class DownloadRequest {
	
    private static final String TAG = "Request";
    
    /**
     * Constant value for priority level.
     */
    public static final int PRIORITY_LOW = 1;
    public static final int PRIORITY_NORMAL = 5;
    public static final int PRIORITY_HIGH = 10;
    
    /**
     * Constant values for state of request.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_CANCELED = 3;
    /**
     * Every failure code is STATE_FAILURE plus an offset, so state >= STATE_FAILURE matches any
     * failure.
     */
    public static final int STATE_FAILURE = 100;
    public static final int STATE_FAILURE_INVALID_REQUEST = STATE_FAILURE + 1;
    public static final int STATE_FAILURE_NETWORK_UNREACHABLE = STATE_FAILURE + 2;
    public static final int STATE_FAILURE_IOEXCEPTION = STATE_FAILURE + 3;
    
    public URL url;
	public IDownloadResponseListener listener;
	public int state;
	protected Object result;
	private HashMap<String, String> headerProperty;
    
    public DownloadRequest(URL url, IDownloadResponseListener listener) {
        this.url = url;
        this.listener = listener;
    }
    
    public String getUrlExtension() {
    	String u = url.toString();
    	int index = u.lastIndexOf('.');
    	if (index < 0)
    		return "";
    	String ext = u.substring(index + 1);
    	// Five or more characters are cut to the first three: "jpeg" stays, "jpeg?v=1" becomes
    	// "jpe".
    	if (ext.length() > 4) {
    		ext = ext.substring(0, 3);
    	}
    	return ext;
    }
    
    public void cancel() {
    	// The previous state is logged before it is overwritten.
    	DebugLogger.d(TAG, "I'm canceled(" + state + "): " + this);
    	state = DownloadRequest.STATE_CANCELED;
    }
    
    /**
     * Pause this request.
     */
    public void pause() {

        DebugLogger.d(TAG, "I'm paused: " + this);
    	state = DownloadRequest.STATE_PAUSED;
    }
    
    /**
     * Check whether we should stop the downloading process.
     * @return True if the request was paused or canceled.
     */
    private boolean shouldStopDownloading() {
    	// States compare numerically, so this is also true for every failure state (100 and up),
    	// not only paused and canceled.
    	if (state >= STATE_PAUSED) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Check whether network status is satisfied.
     * @param checkMobileNetworkPolicy Not used.
     * @return Always true.
     */
    private boolean checkNetworkState(boolean checkMobileNetworkPolicy) {

        return true;
    }

	/**
	 * @return the headerProperty
	 */
	public HashMap<String, String> getHeaderProperty() {
		// Returns the stored map itself, not a copy; null until setHeaderProperty is called.
		return headerProperty;
	}

	/**
	 * @param headerProperty the headerProperty to set
	 */
	public void setHeaderProperty(HashMap<String, String> headerProperty) {
		this.headerProperty = headerProperty;
	}
    
}
