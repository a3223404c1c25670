/*
 * Thumbnail download request that adds a thumbnail listener, a Bitmap slot and crop settings (size
 * fields and a crops flag) to DownloadRequest.
 */
package com.velvivel.request;

import android.graphics.Bitmap;

import com.velvivel.listener.IDownloadResponseListener;
import com.velvivel.listener.IThumbnailListener;

import java.net.URL;

public class ThumbnailRequest extends DownloadRequest{

	public IThumbnailListener thumbnailListener;
	/**
	 * Stays null until setBitmap is called, so getBitmap can return null.
	 */
	private Bitmap bitmap=null;
	public int position;
	public int cropWidth;
	public int cropHeight;
	public boolean crops;
	
	public ThumbnailRequest(URL url,
			IDownloadResponseListener listener, IThumbnailListener thumbnailListener) {
		super(url, listener);
		this.thumbnailListener = thumbnailListener;
		
	}

	
    /**
     * The path lives in the inherited untyped result field, so storing any non-String there makes
     * this cast throw ClassCastException.
     */
    public String getPath() {
    	return (String) result;
    }
    
    public void setPath(String path) {
    	result = path;
    }

	
		
	/**
	 * @param bitmap the bitmap to set
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	/**
	 * @return the bitmap
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}
	
}
