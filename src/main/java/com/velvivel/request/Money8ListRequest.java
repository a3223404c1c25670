/*
 * Request for a Money8 list that carries two listeners: the IUpDownloadResponseListener handed to
 * the UpDownloadRequest constructor and its own IMoney8ListListener. It exposes the inherited
 * protected result and result2 slots through public getters and setters, so code outside the
 * package can store and read two untyped results on one request.
 */
package com.velvivel.request;

import com.velvivel.listener.IMoney8ListListener;
import com.velvivel.listener.IUpDownloadResponseListener;

import java.net.URL;

public class Money8ListRequest extends UpDownloadRequest {

	private String buildDate;
	private boolean isModified;
	public IMoney8ListListener Money8ListListener;
	public Money8ListRequest(URL url, IUpDownloadResponseListener listener,
			IMoney8ListListener Money8ListListener) {
		super(url, listener);
		this.Money8ListListener = Money8ListListener;
		
	}

	/**
	 * @return the buildDate
	 */
	private String getBuildDate() {
		return buildDate;
	}

	/**
	 * @param buildDate the buildDate to set
	 */
	private void setBuildDate(String buildDate) {
		this.buildDate = buildDate;
	}

	/**
	 * @return the isModified
	 */
	public boolean isModified() {
		return isModified;
	}

	/**
	 * @param isModified the isModified to set
	 */
	private void setModified(boolean isModified) {
		this.isModified = isModified;
	}

	public Object getResult() {

		return result;
	}
	public void setResult(Object result) {
		this.result = result;
	}
	/**
	 * Returns whatever setResult2 last stored, or null before that; nothing checks its type, so
	 * callers must cast it themselves.
	 */
	public Object getResult2() {

		return result2;
	}
	public void setResult2(Object result2) {
		this.result2 = result2;
	}
	
    
}
